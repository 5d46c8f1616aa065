/*
 * Declares string and integer constants shared by the app. As `const val` they are inlined at each
 * use site, so a changed value reaches other modules only after those modules are recompiled.
 */
package com.valnoria.constants

const val HUAWEI = "HUAWEI"
const val TENCENT = "TENCENT"
const val TENCENT_CONTACT = "tencent_contact"
/**
 * Holds the same string as ARG_IS_LEADER, so the two keys are equal wherever both are used.
 */
const val SP_IS_LEADER = "isLeader"
const val SP_FIRST_LOGIN = "isFirst"
const val SP_USER_NAME = "userName"
const val SP_USER_ID = "userId"
const val SP_TOKEN = "xToken"
const val ARG_MEETING_ATTEND = "attendLst"
const val ARG_MEETING_ATTEND_RESULT = "attendLstResult"
const val ARG_ATTEND = "attendFragmentLst"
const val ARG_RESULT_ATTEND = "resultAttend"
const val ARG_RESULT_REVIEWER = "resultReviewer"
const val ARG_QUICK_BOOK = "quickBook"
const val ARG_MEETING_DETAIL = "meetingDetail"
const val ARG_BOOK_RESULT = "bookResult"
const val ARG_CANCEL = "cancelMeeting"
const val ARG_IS_CHAIR_MAN = "isChairMan"
const val ARG_IS_LEADER = "isLeader"
const val ARG_IS_REVIEWER = "isReviewer"
/**
 * RESULT_ATTEND and RESULT_BOOK differ by one and must stay distinct to be told apart.
 */
const val RESULT_ATTEND = 0x10
const val RESULT_BOOK = 0x11
const val FWXY = "http://docs.example/doc/fw.html"
const val YSZC = "http://docs.example/doc/ys.html"
const val WEB_VIEW_URL = "webUrl"
const val WEB_VIEW_TITLE = "webTitle"
