// Stand-in for the QQ SDK's listener for the outcome of a QQ screen (see Tencent.shareToQQ).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(Object error);
}
