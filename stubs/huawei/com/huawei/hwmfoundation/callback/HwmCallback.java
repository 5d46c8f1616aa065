// Stand-in for the HUAWEI meeting SDK's HwmCallback: not the real SDK. The answer of an SDK request.
package com.huawei.hwmfoundation.callback;

public interface HwmCallback<T> {
    void onSuccess(T result);

    void onFailed(int errorCode, String message);
}
