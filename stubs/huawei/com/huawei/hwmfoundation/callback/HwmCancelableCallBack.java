// Stand-in for the HUAWEI meeting SDK's HwmCancelableCallBack: not the real SDK. An answer that can also
// report that the user cancelled the request.
package com.huawei.hwmfoundation.callback;

public abstract class HwmCancelableCallBack<T> implements HwmCallback<T> {
    public abstract void onCancel();
}
