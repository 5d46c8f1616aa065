// Stand-in for the TENCENT meeting SDK's InitParams: not the real SDK. The integrating app's SDK key and token.
package com.tencent.wemeet.sdk.data;

public class InitParams {
    private final String sdkKey;
    private final String sdkToken;

    public InitParams(String sdkKey, String sdkToken) {
        this.sdkKey = sdkKey;
        this.sdkToken = sdkToken;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkToken() {
        return sdkToken;
    }
}
