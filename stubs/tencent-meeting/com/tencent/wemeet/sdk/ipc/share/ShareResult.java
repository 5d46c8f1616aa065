// Stand-in for the TENCENT meeting SDK's ShareResult: not the real SDK. The meeting the user chose to share.
package com.tencent.wemeet.sdk.ipc.share;

public class ShareResult {
    private final String meetingCode;

    public ShareResult(String meetingCode) {
        this.meetingCode = meetingCode;
    }

    public String getMeetingCode() {
        return meetingCode;
    }
}
