// Stand-in for the QQ open SDK. No QQ open platform here: shareToQQ hands the link share (title,
// summary, target URL) to the QQ app, when installed, as a plain text share; the listener, if
// any, hears that QQ's screen was opened, or an error when QQ is not installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(QQ_PACKAGE)
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, params.getString("title") + "\n" + params.getString("summary")
                        + "\n" + params.getString("targetUrl"));
        boolean installed = intent.resolveActivity(activity.getPackageManager()) != null;
        if (installed) {
            activity.startActivity(intent);
        }
        if (listener != null) {
            if (installed) {
                listener.onComplete(null);
            } else {
                listener.onError(QQ_PACKAGE + " is not installed");
            }
        }
    }
}
