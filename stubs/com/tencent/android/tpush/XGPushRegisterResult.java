// Stand-in for the XG push SDK's register outcome: the account and the device token.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
    private final String account;
    private final String token;

    public XGPushRegisterResult(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult [account=" + account + ", token=" + token + "]";
    }
}
