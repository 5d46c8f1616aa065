// Stand-in for the HUAWEI meeting SDK's AttendeeModel: not the real SDK. One person invited into a conference,
// named by the integrating app's own user id.
package com.huawei.hwmconf.sdk.model.conf.entity;

public class AttendeeModel {
    private final String thirdUserId;
    private final String name;

    private AttendeeModel(String thirdUserId, String name) {
        this.thirdUserId = thirdUserId;
        this.name = name;
    }

    public static AttendeeModel buildAttendeeByThirdUserId(String thirdUserId, String name) {
        return new AttendeeModel(thirdUserId, name);
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getName() {
        return name;
    }
}
