// Stand-in for the TENCENT meeting SDK's WemeetSdkApi: not the real SDK. A conferencing client can't be had
// here, so this keeps what it is given, checks sign-in and join requests as the meeting cloud would and answers
// through the app's callbacks (0 is success), and keeps each request in public fields so a run can see what was
// asked. raiseShare and raiseAuthCodeRefresh play the SDK's side of a share from the meeting screen and of an
// expired sign-in.
package com.tencent.wemeet.sdk;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.wemeet.sdk.appcommon.event.AppCommonLoadedEvent;
import com.tencent.wemeet.sdk.data.InitParams;
import com.tencent.wemeet.sdk.data.JoinParams;
import com.tencent.wemeet.sdk.ipc.RemoteCallback;
import com.tencent.wemeet.sdk.ipc.auth.AuthCallback;
import com.tencent.wemeet.sdk.ipc.meeting.MeetingCallback;
import com.tencent.wemeet.sdk.ipc.share.ShareCallback;
import com.tencent.wemeet.sdk.ipc.share.ShareResult;

import org.greenrobot.eventbus.EventBus;

public class WemeetSdkApi {
    public static final int OK = 0;
    public static final int ERROR_NOT_INITIALIZED = 1001;
    public static final int ERROR_BAD_AUTH = 1002;
    public static final int ERROR_NOT_LOGGED_IN = 1003;
    public static final int ERROR_BAD_MEETING_CODE = 1004;

    public Application application;
    public Context context;
    public InitParams initParams;
    public IApplicationLifeCycle lifeCycleCallback;
    public AuthCallback authCallback;
    public MeetingCallback meetingCallback;
    public ShareCallback shareCallback;
    public boolean loggedIn;
    public String lastSsoUrl;
    public JoinParams lastJoinParams;
    /** The meeting joined last, or null. */
    public String currentMeetingCode;

    WemeetSdkApi() {
    }

    public void initialize(Context context, InitParams params) {
        this.context = context;
        this.initParams = params;
        EventBus.getDefault().postSticky(new AppCommonLoadedEvent());
    }

    public void setApplicationLifeCycleCallback(IApplicationLifeCycle callback) {
        lifeCycleCallback = callback;
    }

    public void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    public void setMeetingCallback(MeetingCallback callback) {
        meetingCallback = callback;
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    /** Signs in with the SDK key and token given to initialize. */
    public void login() {
        int code = OK;
        if (initParams == null || TextUtils.isEmpty(initParams.getSdkKey())
                || TextUtils.isEmpty(initParams.getSdkToken())) {
            code = ERROR_NOT_INITIALIZED;
        }
        answerLogin(code);
    }

    /** Signs in through the school's single sign-on: the URL must carry a non-empty id_token. */
    public void authBySSOFromUrl(String url) {
        lastSsoUrl = url;
        int code = OK;
        if (initParams == null) {
            code = ERROR_NOT_INITIALIZED;
        } else if (TextUtils.isEmpty(url) || TextUtils.isEmpty(Uri.parse(url).getQueryParameter("id_token"))) {
            code = ERROR_BAD_AUTH;
        }
        answerLogin(code);
    }

    private void answerLogin(int code) {
        loggedIn = code == OK || loggedIn;
        if (authCallback != null) {
            authCallback.onLogin(code);
        }
    }

    /** Joins by meeting number: 9 or more digits. */
    public void join(JoinParams params) {
        lastJoinParams = params;
        int code = OK;
        String meetingCode = params == null ? null : params.getMeetingCode();
        if (!loggedIn) {
            code = ERROR_NOT_LOGGED_IN;
        } else if (meetingCode == null || meetingCode.length() < 9 || !TextUtils.isDigitsOnly(meetingCode)) {
            code = ERROR_BAD_MEETING_CODE;
        } else {
            currentMeetingCode = meetingCode;
        }
        if (meetingCallback != null) {
            meetingCallback.onJoinMeeting(code);
        }
    }

    /** The user shares the current meeting from the meeting screen. False when not in a meeting or no one listens. */
    public boolean raiseShare() {
        if (currentMeetingCode == null || shareCallback == null) {
            return false;
        }
        shareCallback.onReceiveShare(new ShareResult(currentMeetingCode));
        return true;
    }

    /** The sign-in has expired: the app is asked for a fresh one, and is signed out until it answers. */
    public boolean raiseAuthCodeRefresh() {
        if (authCallback == null) {
            return false;
        }
        loggedIn = false;
        authCallback.onAuthCodeRefresh(new RemoteCallback.AuthCodeCallback() {
        });
        return true;
    }
}
