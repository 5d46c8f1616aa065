// Stand-in for the HUAWEI meeting SDK's ConfInfo: not the real SDK. The conference a join reached.
package com.huawei.hwmconf.sdk.model.conf.entity;

public class ConfInfo {
    private final String confId;
    private final String confSubject;

    public ConfInfo(String confId, String confSubject) {
        this.confId = confId;
        this.confSubject = confSubject;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfSubject() {
        return confSubject;
    }
}
