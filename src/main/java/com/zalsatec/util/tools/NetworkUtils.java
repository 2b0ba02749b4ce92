package com.zalsatec.util.tools;

import android.content.Context;

public class NetworkUtils {

    /**
     * True while wifi or a mobile network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Tools.getNetStatus(context) != Tools.NET_STATUS_NONE;
    }
}
