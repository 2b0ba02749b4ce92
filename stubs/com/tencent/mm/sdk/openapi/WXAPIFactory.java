// Stand-in for the WeChat SDK's API factory. No WeChat open platform here: registerApp has no
// one to register with and reports success; sendReq hands a shared web page (title, description,
// link) to the WeChat app, when installed, as a plain text share, and reports false when WeChat
// is not installed or the request is of another kind.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendMessageToWX.Req)) {
                    return false;
                }
                WXMediaMessage msg = ((SendMessageToWX.Req) req).message;
                if (!(msg.mediaObject instanceof WXWebpageObject)) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(WECHAT_PACKAGE)
                        .putExtra(Intent.EXTRA_SUBJECT, msg.title)
                        .putExtra(Intent.EXTRA_TEXT, msg.title + "\n" + msg.description + "\n"
                                + ((WXWebpageObject) msg.mediaObject).webpageUrl)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    return false;
                }
                context.startActivity(intent);
                return true;
            }
        };
    }
}
