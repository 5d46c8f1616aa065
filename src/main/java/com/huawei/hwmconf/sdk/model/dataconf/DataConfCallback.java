/*
 * Declares one listener interface whose methods receive data-conference events: whiteboard and
 * desktop sharing, annotation, component loading, shared members, and connection loss and
 * reconnection.
 */
package com.huawei.hwmconf.sdk.model.dataconf;

import com.huawei.hwmconf.sdk.constant.DataConfConstant;
import com.huawei.media.data.ConfExtendAsParamMsg;

import java.util.Map;

public interface DataConfCallback {

    boolean onStartRecvWhiteBoard();

    void onStopWhiteBoard();

    void onWhiteBoardChange();

    void onDesktopDataRecv();

    /**
     * Like onStartRecvWhiteBoard, this returns a boolean to the caller instead of void.
     */
    boolean onStartShareDesktop();

    void onStopShareDesktop();

    void onPauseShareDesktop();

    void onJoinConfFail();

    void updateAnnotationDrawingView();

    void onConfLeave(int reason);

    void onComponentLoaded(int subType);

    void onAsComponentLoaded();

    void onComponentChange(int subType);

    /**
     * Share type and operation arrive as plain ints; shared members arrive as a map of string keys
     * to string values.
     */
    void onSharedMemberChanged(int shareType, int optOp, Map<String, String> bizUserId);

    void onDisconnect();

    void onReconnect();

    void onReconnectTimeout();

    void onWhiteBoardStateChange(int state);

    void onScreenShareStateChange(DataConfConstant.ChangeShareScreenEvent shareScreenEvent);

    void onAnnotStateChange(int reasonCode, long annotId);

    void onAsGetCodecInfo(ConfExtendAsParamMsg asParamMsg);
}
