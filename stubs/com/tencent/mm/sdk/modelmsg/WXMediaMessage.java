// Stand-in for the WeChat SDK's shared message: title, description, thumbnail and the object shared.
package com.tencent.mm.sdk.modelmsg;

public final class WXMediaMessage {
    /** What a message shares, e.g. a web page. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
