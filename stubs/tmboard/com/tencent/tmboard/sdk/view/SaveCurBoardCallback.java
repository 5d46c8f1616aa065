// Stand-in for the TENCENT whiteboard engine's SaveCurBoardCallback: not the real engine. Told whether a board
// picture was saved.
package com.tencent.tmboard.sdk.view;

public interface SaveCurBoardCallback {
    void onSavedResult(boolean saved);
}
