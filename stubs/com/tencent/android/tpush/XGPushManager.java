// Stand-in for the XG (Tencent) push SDK's manager. There is no push service here: registering
// binds no remote service; as the SDK does, it reports the outcome later to the app's push
// receiver (an XGPushBaseReceiver declared in the manifest for ACTION_FEEDBACK), always success,
// with a token derived from the device id and the account.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.UUID;

public class XGPushManager {
    /** Broadcast carrying a register or unregister outcome ("type", "account", "token"). */
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    /** Broadcast carrying a pass-through message ("content"). */
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String TYPE_REGISTER = "register";
    static final String TYPE_UNREGISTER = "unregister";

    public static void registerPush(Context context, String account) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes((device + "/" + account).getBytes()).toString().replace("-", "");
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_REGISTER)
                .putExtra("account", account).putExtra("token", token));
    }

    public static void unregisterPush(Context context) {
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_UNREGISTER));
    }

    /** Delivers later on the main thread to a new instance of each receiver the manifest declares, as Android does. */
    private static void send(final Context context, final Intent intent) {
        intent.setPackage(context.getPackageName());
        for (final ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(context, intent);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
        }
    }
}
