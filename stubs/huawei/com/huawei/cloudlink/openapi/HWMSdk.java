// Stand-in for the HUAWEI meeting SDK's entry point HWMSdk: not the real SDK. A conferencing client can't be
// had here, so this keeps what init is given, checks sign-in and join requests as the meeting cloud would and
// answers through the callbacks, and keeps every request in public fields so a run can see what was asked.
// Conferences registered with registerConf have their passwords checked; any other conference id is taken as is.
package com.huawei.cloudlink.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.cloudlink.openapi.api.param.PasswordJoinConfParam;
import com.huawei.hwmbiz.eventbus.LoginResult;
import com.huawei.hwmbiz.login.api.AppIdAuthParam;
import com.huawei.hwmconf.presentation.error.ErrorMessageFactory;
import com.huawei.hwmconf.presentation.dependency.IAddAttendeesHandle;
import com.huawei.hwmconf.sdk.dependency.CLMNotifyHandler;
import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel;
import com.huawei.hwmconf.sdk.model.conf.entity.ConfInfo;
import com.huawei.hwmconf.sdk.util.Utils;
import com.huawei.hwmfoundation.callback.HwmCallback;
import com.huawei.hwmfoundation.callback.HwmCancelableCallBack;
import com.huawei.hwmfoundation.depency.ILoggerHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HWMSdk {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_BAD_PARAM = 2;
    public static final int ERROR_SIGNATURE_EXPIRED = 3;
    public static final int ERROR_WRONG_PASSWORD = 5;

    private static OpenSDKConfig config;
    private static OpenApi openApi;
    private static final Map<String, String[]> conferences = new HashMap<>();

    public static void init(Application application, OpenSDKConfig sdkConfig) {
        config = sdkConfig;
        Utils.init(application);
        ILoggerHandle logger = sdkConfig.getLoggerHandle();
        String logPath = logger == null ? null : logger.getLogPath();
        if (!TextUtils.isEmpty(logPath)) {
            new File(logPath).mkdirs();
        }
    }

    /** The config that init kept, or null before init. */
    public static OpenSDKConfig getConfig() {
        return config;
    }

    public static synchronized OpenApi getOpenApi(Application application) {
        if (openApi == null) {
            openApi = new OpenApi();
        }
        return openApi;
    }

    /**
     * Makes a conference known to the stand-in's meeting cloud, as booking it there would. A join needs the
     * host or the guest password; a conference with no guest password takes any.
     */
    public static synchronized void registerConf(String confId, String subject, String hostPassword,
                                                 String guestPassword) {
        conferences.put(confId, new String[]{subject, hostPassword, guestPassword});
    }

    /** The SDK's requests; the public fields hold the last of each. */
    public static class OpenApi {
        public AppIdAuthParam lastLoginParam;
        public LoginResult loginResult;
        public PasswordJoinConfParam lastJoinParam;
        public ConfInfo currentConf;
        public final List<AttendeeModel> invitedAttendees = new ArrayList<>();

        public void loginByAppId(AppIdAuthParam param, HwmCallback<LoginResult> callback) {
            lastLoginParam = param;
            int error = 0;
            if (config == null || TextUtils.isEmpty(config.getAppId())) {
                error = ERROR_NOT_INITIALIZED;
            } else if (param == null || TextUtils.isEmpty(param.getThirdUserId())
                    || TextUtils.isEmpty(param.getSignature()) || TextUtils.isEmpty(param.getNonce())) {
                error = ERROR_BAD_PARAM;
            } else if (param.getExpireTime() * 1000L <= System.currentTimeMillis()) {
                error = ERROR_SIGNATURE_EXPIRED;
            }
            if (error != 0) {
                loginResult = null;
                callback.onFailed(error, ErrorMessageFactory.create(Utils.getApp(), error));
                return;
            }
            loginResult = new LoginResult(param.getThirdUserId());
            callback.onSuccess(loginResult);
        }

        public void joinConf(PasswordJoinConfParam param, HwmCancelableCallBack<Void> callback) {
            lastJoinParam = param;
            int error = 0;
            String[] conf = null;
            if (config == null) {
                error = ERROR_NOT_INITIALIZED;
            } else if (param == null || TextUtils.isEmpty(param.getConfId())) {
                error = ERROR_BAD_PARAM;
            } else {
                synchronized (HWMSdk.class) {
                    conf = conferences.get(param.getConfId());
                }
                if (conf == null) {
                    conf = new String[] {param.getConfId(), null, null};
                } else if (!TextUtils.isEmpty(conf[2]) && !TextUtils.equals(param.getPassword(), conf[1])
                        && !TextUtils.equals(param.getPassword(), conf[2])) {
                    error = ERROR_WRONG_PASSWORD;
                }
            }
            if (error != 0) {
                callback.onFailed(error, ErrorMessageFactory.create(Utils.getApp(), error));
                return;
            }
            currentConf = new ConfInfo(param.getConfId(), conf[0]);
            invitedAttendees.clear();
            callback.onSuccess(null);
            CLMNotifyHandler notifyHandler = config.getNotifyHandler();
            if (notifyHandler != null) {
                notifyHandler.onConfDetailNotify(currentConf);
            }
        }

        /**
         * Plays the conference screen's "add attendees" button: hands the app's add-attendees handler the
         * attendees invited so far; the models it answers with are invited. False when not in a conference or
         * no handler was configured.
         */
        public boolean addAttendees(Activity conferenceScreen) {
            IAddAttendeesHandle handle = config == null ? null : config.getAddAttendeesHandle();
            if (currentConf == null || handle == null) {
                return false;
            }
            handle.doAddAttendees(conferenceScreen, new ArrayList<>(invitedAttendees), null, false,
                    new HwmCallback<List<AttendeeModel>>() {
                        @Override
                        public void onSuccess(List<AttendeeModel> result) {
                            if (result != null) {
                                invitedAttendees.addAll(result);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String message) {
                        }
                    });
            return true;
        }

        /** The conference screen hands its activity results on to the add-attendees handler. */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            IAddAttendeesHandle handle = config == null ? null : config.getAddAttendeesHandle();
            if (handle != null) {
                handle.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
