// Stand-in for the WeChat SDK's send-message request: a message and the scene it goes to.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {
    public static class Req extends BaseReq {
        /** A chat, as against the timeline or favourites. */
        public static final int WXSceneSession = 0;
        public WXMediaMessage message;
        public int scene;
    }
}
