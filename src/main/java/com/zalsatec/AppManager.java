/*
 * Holds weak references to the activities passed to addActivity in one shared list, so the
 * register itself keeps no activity alive.
 */
package com.zalsatec;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide register of live activities. Weak references let destroyed activities go.
 */
public class AppManager {
    private static final AppManager sInstance = new AppManager();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<WeakReference<Activity>>();

    public static AppManager getInstance() {
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Entries whose activity was collected are pruned on each add; adding the same activity
        // twice keeps two entries.
        for (Iterator<WeakReference<Activity>> it = mActivities.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        mActivities.add(new WeakReference<Activity>(activity));
    }
}
