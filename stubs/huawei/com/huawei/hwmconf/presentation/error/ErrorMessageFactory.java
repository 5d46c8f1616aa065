// Stand-in for the HUAWEI meeting SDK's ErrorMessageFactory: not the real SDK. The text for an error code
// that the stand-in's HWMSdk answers with; "" for any other code.
package com.huawei.hwmconf.presentation.error;

import android.content.Context;

import com.huawei.cloudlink.openapi.HWMSdk;

public class ErrorMessageFactory {
    public static String create(Context context, int errorCode) {
        switch (errorCode) {
            case HWMSdk.ERROR_NOT_INITIALIZED:
                return "SDK未初始化";
            case HWMSdk.ERROR_BAD_PARAM:
                return "参数错误";
            case HWMSdk.ERROR_SIGNATURE_EXPIRED:
                return "签名已过期";
            case HWMSdk.ERROR_WRONG_PASSWORD:
                return "会议密码错误";
            default:
                return "";
        }
    }
}
