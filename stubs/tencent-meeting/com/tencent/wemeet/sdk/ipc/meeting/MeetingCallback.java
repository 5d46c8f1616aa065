// Stand-in for the TENCENT meeting SDK's MeetingCallback: not the real SDK. Meeting results; 0 is success.
package com.tencent.wemeet.sdk.ipc.meeting;

public abstract class MeetingCallback {
    public abstract void onJoinMeeting(int errorCode);

    public abstract void onLeaveMeeting(int errorCode);

    public abstract void onDissolveMeeting(int errorCode, String meetingId, boolean isHost);
}
