// Stand-in for the HUAWEI meeting SDK's AppIdAuthParam: not the real SDK. A sign-in by the integrating app's
// own user id, vouched for by a signature that the app's server made.
package com.huawei.hwmbiz.login.api;

public class AppIdAuthParam {
    private String userName;
    private String thirdUserId;
    private String signature;
    private long expireTime;
    private String nonce;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public void setThirdUserId(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** When the signature stops being valid, in seconds since 1970. */
    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
