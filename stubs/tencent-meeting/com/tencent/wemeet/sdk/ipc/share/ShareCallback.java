// Stand-in for the TENCENT meeting SDK's ShareCallback: not the real SDK. Told when the user shares the meeting
// from the SDK's meeting screen, so the app can invite people itself.
package com.tencent.wemeet.sdk.ipc.share;

public abstract class ShareCallback {
    public abstract void onReceiveShare(ShareResult shareResult);
}
