// Stand-in for the HUAWEI meeting SDK's OpenSDKConfig: not the real SDK. What the app hands to HWMSdk.init:
// its app id and the handlers the SDK calls back.
package com.huawei.cloudlink.openapi;

import android.app.Application;

import com.huawei.hwmconf.presentation.dependency.IAddAttendeesHandle;
import com.huawei.hwmconf.presentation.dependency.menu.v2.OnMenuItemClickListener;
import com.huawei.hwmconf.presentation.dependency.share.IShareHandle;
import com.huawei.hwmconf.sdk.dependency.CLMNotifyHandler;
import com.huawei.hwmfoundation.depency.ILoggerHandle;

public class OpenSDKConfig {
    private final Application application;
    private String appId;
    private ILoggerHandle loggerHandle;
    private boolean needFeedback;
    private IAddAttendeesHandle addAttendeesHandle;
    private IShareHandle shareHandle;
    private OnMenuItemClickListener onMenuItemClickListener;
    private CLMNotifyHandler notifyHandler;

    public OpenSDKConfig(Application application) {
        this.application = application;
    }

    public OpenSDKConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public OpenSDKConfig setLoggerHandle(ILoggerHandle loggerHandle) {
        this.loggerHandle = loggerHandle;
        return this;
    }

    public OpenSDKConfig setNeedFeedback(boolean needFeedback) {
        this.needFeedback = needFeedback;
        return this;
    }

    public OpenSDKConfig setAddAttendeesHandle(IAddAttendeesHandle addAttendeesHandle) {
        this.addAttendeesHandle = addAttendeesHandle;
        return this;
    }

    public OpenSDKConfig setShareHandle(IShareHandle shareHandle) {
        this.shareHandle = shareHandle;
        return this;
    }

    public OpenSDKConfig setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
        return this;
    }

    public OpenSDKConfig setNotifyHandler(CLMNotifyHandler notifyHandler) {
        this.notifyHandler = notifyHandler;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppId() {
        return appId;
    }

    public ILoggerHandle getLoggerHandle() {
        return loggerHandle;
    }

    public boolean isNeedFeedback() {
        return needFeedback;
    }

    public IAddAttendeesHandle getAddAttendeesHandle() {
        return addAttendeesHandle;
    }

    public IShareHandle getShareHandle() {
        return shareHandle;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return onMenuItemClickListener;
    }

    public CLMNotifyHandler getNotifyHandler() {
        return notifyHandler;
    }
}
