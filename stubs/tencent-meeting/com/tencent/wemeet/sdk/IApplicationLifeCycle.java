// Stand-in for the TENCENT meeting SDK's IApplicationLifeCycle: not the real SDK. Told when the SDK's screens
// come to the front or leave it.
package com.tencent.wemeet.sdk;

public interface IApplicationLifeCycle {
    void onStop();

    void onResume();
}
