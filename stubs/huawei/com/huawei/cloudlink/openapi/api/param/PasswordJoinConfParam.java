// Stand-in for the HUAWEI meeting SDK's PasswordJoinConfParam: not the real SDK. A join by conference id and
// password.
package com.huawei.cloudlink.openapi.api.param;

public class PasswordJoinConfParam {
    private String confId;
    private String password;
    private String nickname;
    private boolean cameraOn;
    private boolean micOn;

    public String getConfId() {
        return confId;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    public boolean isMicOn() {
        return micOn;
    }

    public PasswordJoinConfParam setMicOn(boolean micOn) {
        this.micOn = micOn;
        return this;
    }
}
