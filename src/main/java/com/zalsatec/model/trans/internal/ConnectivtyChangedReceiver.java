/*
 * Broadcast receiver that, on each delivery with a non-null context and intent, recomputes whether
 * any network is up and whether Wi-Fi is up, and pushes both flags into the TransmissionService.
 * The two static checks are also usable on their own with any Context.
 */
package com.zalsatec.model.trans.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

/**
 * 判断网络和wifi 状态
 */
class ConnectivtyChangedReceiver extends BroadcastReceiver {

    private TransmissionService mTransmissionService;

    public ConnectivtyChangedReceiver(TransmissionService service) {
        mTransmissionService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null  || context == null){
           return ;
        }

        // Both flags are recomputed for every broadcast, whatever the intent action.
        mTransmissionService.setNetworkAvailable(isNetworkAvailable(context));
        mTransmissionService.setWifiConnected(isWifiConnected(context));
    }

    /**
     * Called when the service shuts down to drop its reference.
     */
    void clearReference() {
        mTransmissionService = null;
    }

    /**
     * 判断wifi是否连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnected(Context context) {
        // Only a Wi-Fi NetworkInfo in the CONNECTED state counts; CONNECTING, missing info or a
        // null state all give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWiFiNetworkInfo != null) {
            State state = mWiFiNetworkInfo.getState();
            if (state != null) {
                // 判断是否正在使用WIFI网络
                if (state == State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    // 判断网络(WIFI 或移动网络)是否已连接
    public static boolean isNetworkAvailable(Context context) {
        // True if either Wi-Fi or mobile is CONNECTED; other network types are not checked, so
        // they give false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobileNetworkInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        State wifiState = null;
        State mobileState = null;

        if (mWiFiNetworkInfo != null) {
            wifiState = mWiFiNetworkInfo.getState();
        }

        if (mMobileNetworkInfo != null) {
            mobileState = mMobileNetworkInfo.getState();
        }

        // 判断是否正在使用WIFI网络
        if (wifiState != null && wifiState == State.CONNECTED) {
            return true;
        }

        // 判断是否正在使用GPRS网络
        if (mobileState != null && mobileState == State.CONNECTED) {

            return true;
        }

        return false;
    }

}
