/*
 * Handles callbacks from the XG push library. Registration, unregistration and tag-setting results
 * become localized messages that are written to the log and shown as a short toast. The
 * notification-shown, clicked and delete-tag callbacks do nothing. A text message is handled only
 * when the current user has push enabled: it is parsed into a PushMessage, turned into a folder
 * FileEntity, and posted as an auto-cancelling notification whose tap sends a package-scoped
 * broadcast carrying that entity.
 */
package com.zalsatec.controller.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zalsatec.AppContext;
import com.zalsatec.model.FileEntity;
import com.zalsatec.model.PushMessage;
import com.zalsatec.util.tools.Params;
import com.torlazo.zalsatec.R;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Random;

/**
 * 
 * 继承后对感兴趣的方法进行重写<br>
 * 
 */
public class MessageReceiver extends XGPushBaseReceiver {
	/**
	 * Text for the toasts and logs is loaded from the application context, not from the callback's
	 * context.
	 */
	private AppContext mAppContext = AppContext.getInstance();

	public static final String LogTag = "TPushReceiver";

	private void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		// A null context ends the call, because show needs it for the toast.
		if (context == null) {
			return;
		}
		String text = "";
		// Error code 0 means success; any other code is appended after the failure text, e.g. code
		// 2 yields the failure string followed by "2".
		if (errorCode == 0) {
			text = mAppContext.getResources().getString(
					R.string.unregister_success);
		} else {
			text = mAppContext.getResources().getString(
					R.string.unregister_failed_code)
					+ errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			// The tag name is wrapped in double quotes ahead of the result text.
			text = "\"" + tagName + "\""
					+ mAppContext.getResources().getString(R.string.set_success);

		} else {
			text = "\"" + tagName + "\"" + mAppContext.getResources().getString(R.string.set_failed_code) + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		// Returns early on a null message, since the success branch calls a method on it.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + mAppContext.getResources().getString(R.string.register_success);
			message.getToken();

		} else {
			text = message + mAppContext.getResources().getString(R.string.register_failed_code) + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Pushes are dropped without notice when the stored preference for the current user id
		// says not to receive them.
		if (!Params.getInstance().getIsReceivePush(AppContext.userId)) {
			return;
		}
		String content = message.getContent();
		PushMessage push = new PushMessage().formString(content);
		// A null parse result ends handling without posting a notification.
		if (push == null) {
			return;
		}

		NotificationManager mNotificationManager;
		Notification mNotification;
		PendingIntent mContentIntent;

		// 创建一个NotificationManager的引用
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个通知
		mNotification = new Notification();
		// 设置通知的图标
		mNotification.icon = R.drawable.notification_icon;
		mNotification.tickerText = push.getBody();
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		FileEntity entity = new FileEntity();
		entity.neid = push.getNeid();
		entity.path = push.getPath();
		entity.pathType = push.getPathType();
		entity.from = "" + push.getFromUid();
		entity.prefix_neid = "" + push.getPrefixNeid();
		// isDir is set because the entity travels under the OpenFolder extra.
		entity.isDir = true;

		// Below the root, the push title becomes the folder name. At the root "/", the name
		// depends on the path type: self and ent use stored space names, and share_out and
		// share_in use menu labels. Any other root path type leaves name unassigned here.
		if (!entity.path.equals("/")) {
			entity.name = push.getTitle();
		} else if (entity.pathType.equals("self")) {
			entity.name = Params.getInstance().getSelfSpaceName();
		} else if (entity.pathType.equals("share_out")) {
			entity.name = context.getString(R.string.menu_personalshare);
		} else if (entity.pathType.equals("share_in")) {
			entity.name = context.getString(R.string.menu_receivedshare);
		} else if (entity.pathType.equals("ent")) {
			entity.name = Params.getInstance().getCompanySpaceName();
		}

		Intent intent = new Intent("android.intent.action.receivepush");
		// setPackage keeps the broadcast inside this app, where ReceviePushBroadcast listens for
		// this action.
		intent.setPackage(context.getPackageName());
		intent.putExtra("OpenFolder", entity);
		Random random = new Random();
		// A random request code keeps each PendingIntent distinct; under FLAG_UPDATE_CURRENT, a
		// repeated code would overwrite an earlier notification's extras.
		mContentIntent = PendingIntent.getBroadcast(context, random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.setLatestEventInfo(context, push.getTitle(), push.getBody(), mContentIntent);

		// The id adds a second random number to the neid, so separate pushes for the same folder
		// usually get separate notifications instead of replacing each other.
		mNotificationManager.notify(entity.neid + random.nextInt(), mNotification);
	}
}
