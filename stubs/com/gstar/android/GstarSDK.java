// Stand-in for the Gstar CAD SDK (a CAD system, not rebuilt here). getInstance keeps the one SDK
// object; there is no drawing engine behind it, so the key data is not used.
package com.gstar.android;

import android.content.Context;

public class GstarSDK {
    private static GstarSDK sInstance;

    public static synchronized GstarSDK getInstance(Context context, int[] key) {
        if (sInstance == null) {
            sInstance = new GstarSDK();
        }
        return sInstance;
    }
}
