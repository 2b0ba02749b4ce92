/*
 * Turns a tap on a push notification into an activity launch. It reads the FileEntity from the
 * OpenFolder extra and starts the file browser when a user id is set, or the auth activity when
 * the id is empty. Either activity receives the entity and FirstTimeCache set to false.
 */
package com.zalsatec.controller.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalsatec.AppContext;
import com.zalsatec.controller.activity.AuthActivity;
import com.zalsatec.controller.activity.FileBrowserActivity;
import com.zalsatec.model.FileEntity;

public class ReceviePushBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.receivepush")) {
            FileEntity entity = (FileEntity) intent.getSerializableExtra("OpenFolder");
            Intent mainIntent;
            if (TextUtils.isEmpty(AppContext.userId)) {
                mainIntent = new Intent(context, AuthActivity.class);
            } else {
                mainIntent = new Intent(context,
                        FileBrowserActivity.class);
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //为了启动folder界面
            mainIntent.putExtra("OpenFolder", entity);
            mainIntent.putExtra("FirstTimeCache", false);
            context.startActivity(mainIntent);
        }
    }

}
