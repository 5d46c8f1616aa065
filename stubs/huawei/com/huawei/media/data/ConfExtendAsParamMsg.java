// Stand-in for the HUAWEI meeting SDK's ConfExtendAsParamMsg (screen-share codec settings): not the real SDK.
// Only the type is named by DataConfCallback.
package com.huawei.media.data;

public class ConfExtendAsParamMsg {
}
