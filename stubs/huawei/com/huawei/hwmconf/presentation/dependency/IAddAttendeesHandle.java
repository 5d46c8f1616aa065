// Stand-in for the HUAWEI meeting SDK's IAddAttendeesHandle: not the real SDK. The app's own attendee picker,
// which the conference screen opens when the user adds attendees.
package com.huawei.hwmconf.presentation.dependency;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel;
import com.huawei.hwmfoundation.callback.HwmCallback;

import java.util.List;

public interface IAddAttendeesHandle {
    void doAddAttendees(Activity act, List<AttendeeModel> attendees, String text, boolean flag,
                        HwmCallback<List<AttendeeModel>> callback);

    void dealContactSelect(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent intent);
}
