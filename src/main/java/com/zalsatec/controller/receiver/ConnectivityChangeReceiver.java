/*
 * Re-authenticates when the device reports a connectivity change and auto-login is enabled.
 * onReceive accepts only CONNECTIVITY_ACTION and reads the active network from the
 * application-wide ConnectivityManager. Only when that network exists and is available does it
 * call login, which picks an auth type from the stored public-cloud flag and starts
 * authentication.
 */
package com.zalsatec.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalsatec.AppContext;
import com.zalsatec.Constants;
import com.zalsatec.controller.helper.AuthHelper;
import com.zalsatec.util.tools.Params;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.AUTO_LOGIN) {
            if (intent.getAction()
                    .equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.d("ConnectivityChangeReceiver", "Network state changed");

                ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();

                // A null NetworkInfo means there is no active network; isAvailable also rejects a
                // network that exists but cannot be used.
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    login();
                    String name = activeNetInfo.getTypeName();
                    Log.d("ConnectivityChangeReceiver", "Current Network: " + name);
                } else {
                    Log.d("ConnectivityChangeReceiver", "No available network");
                }
            }
        }
    }

    private void login() {
        // A new helper is built on each change, so no authentication state carries over between
        // broadcasts.
        AuthHelper authHelper = new AuthHelper();
        if (Params.getInstance().isLoginPublicCloud()) {
            authHelper.setAuthType("auth_type_box");
        } else {
            authHelper.setAuthType("auth_type_ent");
        }
        authHelper.authenticate();
    }

}
