// Stand-in for the HUAWEI meeting SDK's LoginResult: not the real SDK. The account a sign-in reached.
package com.huawei.hwmbiz.eventbus;

public class LoginResult {
    private final String thirdUserId;

    public LoginResult(String thirdUserId) {
        this.thirdUserId = thirdUserId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }
}
