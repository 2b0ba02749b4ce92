/*
 * Reacts to package broadcasts that name this application's own package. A replace event clears
 * every stored FileEntity on a background AsyncTask. Install and remove events send a log entry
 * with the install/uninstall category and the matching action string, also off the main thread.
 * The resource strings are read on the receiving thread and captured as finals, because the
 * anonymous task can only use final locals.
 */
package com.zalsatec.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalsatec.model.FileEntity;
import com.zalsatec.util.SentLog;
import com.torlazo.zalsatec.R;

public class InstallPackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // For package broadcasts the data string takes the form "package:<name>", so the exact
            // comparison below passes only this app's package; empty or other packages are
            // ignored.
            String dataString = intent.getDataString();
            if (!TextUtils.isEmpty(dataString) &&
                    dataString.equals("package:com.torlazo.zalsatec")) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Deletion runs in doInBackground so the database work stays off the main
                        // thread that delivers onReceive.
                        FileEntity.deleteAll();
                        return null;
                    }
                }.execute();
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_INSTALL)) {
            String dataString = intent.getDataString();
            if (!TextUtils.isEmpty(dataString) &&
                    dataString.equals("package:com.torlazo.zalsatec")) {
                final String category = context.getString(R.string.category_install_uninstall);
                final String action = context.getString(R.string.action_install);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The third argument is left empty; the category and action alone identify
                        // the event.
                        SentLog.set(category, action, "");
                        return null;
                    }
                }.execute();
            }
        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String dataString = intent.getDataString();
            if (!TextUtils.isEmpty(dataString) &&
                    dataString.equals("package:com.torlazo.zalsatec")) {
                final String category = context.getString(R.string.category_install_uninstall);
                final String action = context.getString(R.string.action_uninstall);
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Same path as the install branch; only the action resource differs.
                        SentLog.set(category, action, "");
                        return null;
                    }
                }.execute();
            }
        }
    }

}
