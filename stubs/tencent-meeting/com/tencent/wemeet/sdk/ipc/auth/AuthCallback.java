// Stand-in for the TENCENT meeting SDK's AuthCallback: not the real SDK. Sign-in results; 0 is success.
package com.tencent.wemeet.sdk.ipc.auth;

import com.tencent.wemeet.sdk.ipc.RemoteCallback;

public abstract class AuthCallback {
    public abstract void onLogin(int errorCode);

    public abstract void onLogout(int errorCode);

    public abstract void onForcedLogout(int errorCode);

    public abstract void onAuthCodeRefresh(RemoteCallback.AuthCodeCallback authCodeCallback);
}
