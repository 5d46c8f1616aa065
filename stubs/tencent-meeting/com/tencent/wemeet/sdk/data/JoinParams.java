// Stand-in for the TENCENT meeting SDK's JoinParams: not the real SDK. A join by meeting number, with the name
// to show and whether microphone and camera start on. The last two switches (the app passes true and false)
// are kept as given.
package com.tencent.wemeet.sdk.data;

public class JoinParams {
    private final String meetingCode;
    private final String nickName;
    private final boolean micOn;
    private final boolean cameraOn;
    private final boolean option5;
    private final boolean option6;

    public JoinParams(String meetingCode, String nickName, boolean micOn, boolean cameraOn, boolean option5,
                      boolean option6) {
        this.meetingCode = meetingCode;
        this.nickName = nickName;
        this.micOn = micOn;
        this.cameraOn = cameraOn;
        this.option5 = option5;
        this.option6 = option6;
    }

    public String getMeetingCode() {
        return meetingCode;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isMicOn() {
        return micOn;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }
}
