/*
 * Holds the server root and the full endpoint addresses. Each address is joined to baseUrl at
 * compile time, so changing baseUrl moves every endpoint, and RetrofitHelp uses it as its base
 * too.
 */
package com.valnoria.network

/**
 * Has no trailing slash because every path below begins with one.
 */
const val baseUrl = "http://conference.example/Server"

const val tokenVerify = baseUrl+"/Web-CloudMeeting/Token/Verify"

const val topContacts = baseUrl+"/System-Record/Record/List"

const val confLst = baseUrl+"/Web-CloudMeeting/MeetingInfo/confList"

const val meetingType = baseUrl+"/Web-CloudMeeting/MeetingInfo/getJdMeetingType"

const val createMeeting = baseUrl+"/Web-CloudMeeting/MeetingInfo/bookConf"

const val messageUrl = baseUrl+"/System-Teacher/Teacher/sendSMSMessage"

/**
 * Ends with the query key, so callers append the user id directly.
 */
const val searchById = baseUrl+"/System-Teacher/Teacher/searchById?userId="

const val searchByName = baseUrl+"/System-Teacher/Teacher/searchByName"

const val jdPlatformType = baseUrl+"/Web-CloudMeeting/MeetingInfo/getJdPlatformType"

const val contactUrl = baseUrl+"/System-Dept/Dept/deptTeacherData"

const val searchGroup = baseUrl+"/System-Teacher/Teacher/searchByNameGroupByDept"

const val joinMeeting = baseUrl+"/Web-CloudMeeting/MeetingInfo/joinMeeting"

const val inMeetingSendSms = baseUrl+"/Web-CloudMeeting/MeetingInfo/newInvitation"

const val meetingDetailById = baseUrl+"/Web-CloudMeeting/MeetingInfo/getMeetingInfoById"

const val authInfo = baseUrl+"/Web-CloudMeeting/MeetingInfo/getMeetingAuthInfo"

const val cancelMeeting = baseUrl+"/Web-CloudMeeting/MeetingInfo/cancelMeeting"
