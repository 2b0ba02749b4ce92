/*
 * Caches screen size and density from an Activity's default display, so other code can convert dp
 * and sp to pixels without a Context. init must run first; until then every getter returns 0.
 */
package com.zalsatec.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayUtil {

    private static int mScreenHeight;
    private static int mScreenWidth;
    private static float mDensity;
    private static float mScaledDensity;
    private static int mDensityDpi;

    private DisplayUtil() {
    }

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = activity.getWindowManager();
        Display display = wManager.getDefaultDisplay();
        display.getMetrics(metrics);

        // Width always holds the shorter side, so a 1920x1080 landscape reading stores width 1080
        // and height 1920, the same as portrait.
        if (metrics.widthPixels > metrics.heightPixels) {
            mScreenWidth = metrics.heightPixels;
            mScreenHeight = metrics.widthPixels;
        } else {
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }

        mDensity = metrics.density;
        mDensityDpi = metrics.densityDpi;
        mScaledDensity = metrics.scaledDensity;
    }

    public static float density() {
        return mDensity;
    }

    public static int densityDpi() {
        return mDensityDpi;
    }

    public static int width() {
        return mScreenWidth;
    }

    public static int height() {
        return mScreenHeight;
    }

    public static int toPixel(float dp) {
        // Truncates toward zero: density 1.5 and 10.3 dp give 15 pixels.
        return (int) (mDensity * dp);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, so text sizes follow the system
     * font setting.
     */
    public static float toTextSize(float textSize) {
        return mScaledDensity * textSize;
    }

    public static int getThumbWidth() {
        return 90;
    }

    public static int getThumbHeight() {
        return 90;
    }

}
