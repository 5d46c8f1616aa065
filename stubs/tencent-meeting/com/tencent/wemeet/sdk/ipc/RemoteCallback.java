// Stand-in for the TENCENT meeting SDK's RemoteCallback: not the real SDK. Holds the type of the handle the SDK
// passes with an auth-code refresh request; the app answers by signing in again, so it declares no members.
package com.tencent.wemeet.sdk.ipc;

public class RemoteCallback {
    public interface AuthCodeCallback {
    }
}
