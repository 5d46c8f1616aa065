/*
 * Declares the Retrofit calls the app makes to a single meeting server, covering platform
 * authorization, meeting types and platforms, meeting lists, booking, details, cancellation,
 * contact lookup, invitations, joining and token checks. Every endpoint is a suspend function, so
 * it must be called from a coroutine, and each returns a BaseResp wrapping its typed payload.
 * Because each annotation carries an absolute URL, Retrofit sends the request there instead of
 * resolving it against the instance's base URL. The POST methods are form-encoded, and their
 * parameters travel as @Field or @FieldMap entries.
 */
package com.valnoria.network

import com.valnoria.entity.AuthInfoBean
import com.valnoria.entity.BaseResp
import com.valnoria.entity.BookMeetingResp
import com.valnoria.entity.ContactResp
import com.valnoria.entity.Meeting
import com.valnoria.entity.MeetingLstResp
import com.valnoria.entity.PlatformResp
import com.valnoria.entity.SearchData
import com.valnoria.entity.SendSmsResp
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface XjdApiService {

    /**
     * 会议平台授权信息
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/getMeetingAuthInfo")
    suspend fun authInfo(@Field("platform") platform: String): BaseResp<AuthInfoBean>

    /**
     * 获取会议类型
     */
    @GET("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/getJdMeetingType")
    suspend fun meetingType(): BaseResp<List<String>>

    /**
     * 获取会议平台
     */
    @GET("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/getJdPlatformType")
    suspend fun jdPlatformType(): BaseResp<MutableList<PlatformResp>>

    /**
     * 会议列表，按 dataIndicator 查询
     */
    @GET("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/confList")
    suspend fun confLst(@Query("dataIndicator") type: Int): BaseResp<List<MeetingLstResp>>

    /**
     * 按审核状态和创建人查询会议，默认 auditStatus 为 "0,-1"，创建人为当前用户
     */
    @GET("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/confList")
    suspend fun todoReviewLst(
        @Query("auditStatus") type: String = "0,-1",
        @Query("createUserId") id: String = UserInfoBean.userId ?: ""
    ): BaseResp<List<MeetingLstResp>>

    /**
     * 预约会议
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/bookConf")
    suspend fun bookMeeting(@FieldMap map: HashMap<String, Any?>): BaseResp<BookMeetingResp>

    /**
     * 获取会议详情
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/getMeetingInfoById")
    suspend fun meetingDetailById(@Field("meetingId") id: String): BaseResp<Meeting>

    /**
     * 取消会议
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/cancelMeeting")
    suspend fun cancelMeeting(
        @Field("meetingId") id: String,
        @Field("platform") platform: String
    ): BaseResp<Any?>

    /**
     * 获取顶部联系人 Teacher
     */
    @GET("http://meeting-server.example/Server/System-Record/Record/List")
    suspend fun topContacts(): BaseResp<List<Teacher>>

    /**
     * 获取联系人 根据名字 多结果
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/System-Teacher/Teacher/searchByNameGroupByDept")
    suspend fun searchContact(@Field("name") name: String): BaseResp<List<SearchData>>

    /**
     * 获取联系人
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/System-Dept/Dept/deptTeacherData")
    suspend fun contact(@Field("name") name: String = ""): BaseResp<ContactResp>

    /**
     * 获取联系人
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/System-Dept/Dept/deptTeacherData")
    suspend fun contactPeople(@Field("code") code: String = ""): BaseResp<ContactResp>

    /**
     * 发送会议邀请
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/newInvitation")
    suspend fun sendMsg(
        @Field("meetingCode") code: String = "",
        @Field("intReceivers") invites: String,
        @Field("platform") platform: String
    ): BaseResp<SendSmsResp>

    /**
     * 加入会议
     */
    @FormUrlEncoded
    @POST("http://meeting-server.example/Server/Web-CloudMeeting/MeetingInfo/joinMeeting")
    suspend fun joinMeetingPlatform(@Field("meetingCode") meetingCode: String = ""): BaseResp<List<Meeting>>

    /**
     * 校验 token
     */
    @GET("http://meeting-server.example/Server/Web-CloudMeeting/Token/Verify")
    suspend fun tokenVerify(): BaseResp<String>
}
