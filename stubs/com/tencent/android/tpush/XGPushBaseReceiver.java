// Stand-in for the XG push SDK's receiver base class: it turns the broadcasts of XGPushManager
// (ACTION_FEEDBACK) and pass-through messages (ACTION_PUSH_MESSAGE) into the callbacks below.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /** Success; the only outcome this stand-in reports. */
    public static final int SUCCESS = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // This stub's onReceive only ever calls onTextMessage, onRegisterResult and
        // onUnregisterResult, and always passes SUCCESS as the error code; the XG push SDK also
        // delivers tag and notification outcomes and passes nonzero codes on failure.
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("content")));
        } else if (XGPushManager.TYPE_REGISTER.equals(intent.getStringExtra("type"))) {
            onRegisterResult(context, SUCCESS, new XGPushRegisterResult(intent.getStringExtra("account"),
                    intent.getStringExtra("token")));
        } else if (XGPushManager.TYPE_UNREGISTER.equals(intent.getStringExtra("type"))) {
            onUnregisterResult(context, SUCCESS);
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
