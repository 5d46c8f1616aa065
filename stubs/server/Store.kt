// Stand-in for the app's meeting server and sign-in page (not the real server): the in-memory data and calls behind StubServer.
package stubserver

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** seed.json; every field has a default so Gson builds it through the no-arg constructor */
class Seed(
    val platforms: List<Platform> = emptyList(),
    val meetingTypes: List<String> = emptyList(),
    val leaders: List<String> = emptyList(),
    val auth: Map<String, String> = emptyMap(),
    val depts: List<Dept> = emptyList(),
    val meetings: List<SeedMeeting> = emptyList()
)

class Platform(val code: String = "", val fullName: String = "", val shortName: String = "")
class Dept(val code: String = "", val name: String = "", val subs: List<Dept> = emptyList(), val staff: List<Person> = emptyList())
class Person(val zgh: String = "", val name: String = "")

/** day: days from today (GMT+8), time: "HH:mm" or "now" (current quarter hour, ends by 23:59 today) */
class SeedMeeting(
    val meetingId: String = "", val meetingCode: String = "", val platform: String = "", val subject: String = "",
    val userId: String = "", val hosts: String = "", val reviewer: String = "", val invitees: String = "",
    val day: Int = 0, val time: String = "now", val minutes: Int = 60, val type: String = "1",
    val auditStatus: Int? = null, val mediaTypes: Int = 1, val jdMeetingType: String = ""
)

class Resp(val data: Any?, val msg: String = "", val success: Boolean = true, val total: Int = 0)
class Teacher(val deptCode: String, val deptName: String, val id: String, val name: String, val zgh: String)
class SubDept(val code: String, val name: String)
class ContactResp(val currentDeptCode: String, val subDeptList: List<SubDept>, val teacherList: List<Teacher>)
class SearchData(val deptName: String, val list: List<Teacher>)
class MeetingDay(val meetingTime: String, val meetingList: List<Meeting>)
class LoginResp(val token: String, val userId: String, val userName: String, val isLead: Boolean)
class SendSmsResp(val errCode: String)
class Huawei(val appId: String, val appKey: String, val expireTime: Int, val nonce: String, val signature: String, val url: String)
class Tencent(val idToken: String, val sdkKey: String, val sdkSecret: String, val sdkToken: String, val ssoUrl: String, val user: String)
class AuthInfo(val huawei: Huawei, val tencent: Tencent)

data class Meeting(
    val auditStatus: Int, val auditStatusName: String, val autoRecord: Int, val userName: String, val jdMeetingType: String,
    val camera: Int, val dataIndicator: Int, val endTime: String, val hosts: String, val id: String, val instanceid: Int,
    val invitees: String, val inviteesName: String, val inviteesNumber: Int, val joinUrl: String, val language: String,
    val mediaTypes: Int, val meetingCode: String, val meetingId: String, val meetingType: Int, val microphone: Int,
    val newRecord: Boolean, val password: String?, val platform: String, val platformName: String, val qmInsertTime: String,
    val qmIsDelete: Int, val qmSequence: Int, val startTime: String, val subject: String, val timeZone: Int, val type: Int,
    val userIdAndHostsAndInvitees: Int, val userid: String, val huaweiHostPassword: String?, val huaweiHostJoinUrl: String?,
    val hostsName: String?,
    @Transient val startMs: Long = 0, @Transient val endMs: Long = 0
)

/** Not thread-safe: StubServer calls it under its lock. */
class Store(private val seed: Seed) {
    val meetings = mutableListOf<Meeting>()
    /** issued token -> staff number */
    val tokens = LinkedHashMap<String, String>()
    /** the form of each invitation sent (newInvitation for an existing meeting) */
    val invitations = mutableListOf<Map<String, String>>()
    private val staff = LinkedHashMap<String, Teacher>()
    private val depts = LinkedHashMap<String, Dept>()
    private val random = SecureRandom()
    private var sequence = 0

    init {
        fun walk(d: Dept) {
            depts[d.code] = d
            d.staff.forEach { staff[it.zgh] = Teacher(d.code, d.name, it.zgh, it.name, it.zgh) }
            d.subs.forEach { walk(it) }
        }
        seed.depts.forEach { walk(it) }
        val now = System.currentTimeMillis()
        for (s in seed.meetings) {
            val cal = Calendar.getInstance(ZONE).apply { timeInMillis = now; add(Calendar.DAY_OF_MONTH, s.day) }
            if (s.time == "now") cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / 15 * 15)
            else s.time.split(":").let { cal.set(Calendar.HOUR_OF_DAY, it[0].toInt()); cal.set(Calendar.MINUTE, it[1].toInt()) }
            cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
            val start = cal.timeInMillis
            var end = start + s.minutes * 60_000L
            if (s.time == "now") { cal.set(Calendar.HOUR_OF_DAY, 23); cal.set(Calendar.MINUTE, 59); cal.set(Calendar.SECOND, 59); end = minOf(end, cal.timeInMillis) }
            val f = mapOf(
                "platform" to s.platform, "subject" to s.subject, "type" to s.type, "hosts" to s.hosts, "reviewer" to s.reviewer,
                "invitees" to s.invitees, "startTime" to "${start / 1000}", "endTime" to "${end / 1000}",
                "mediaTypes" to "${s.mediaTypes}", "jdMeetingType" to s.jdMeetingType
            )
            val r = book(f, s.userId, s.meetingId to s.meetingCode, s.auditStatus)
            check(r.success) { "seed meeting ${s.meetingId}: ${r.msg}" }
        }
    }

    fun login(zgh: String): Resp {
        val t = staff[zgh.trim()] ?: return Resp(LoginResp("", "", "", false), "工号不存在", false)
        val token = hex(16)
        tokens[token] = t.zgh
        return Resp(LoginResp(token, t.zgh, t.name, t.zgh in seed.leaders))
    }

    /** One call of the app's API for the signed-in staff number [user]; null for an unknown path. */
    fun call(path: String, f: Map<String, String>, user: String): Resp? = when (path) {
        "/Web-CloudMeeting/Token/Verify" -> Resp(user)
        "$MI/getMeetingAuthInfo" -> Resp(authInfo(user))
        "$MI/getJdMeetingType" -> Resp(seed.meetingTypes, total = seed.meetingTypes.size)
        "$MI/getJdPlatformType" -> Resp(seed.platforms, total = seed.platforms.size)
        "$MI/confList" -> confList(f, user)
        "$MI/bookConf" -> book(f, user)
        "$MI/getMeetingInfoById" ->
            find(f["meetingId"], "")?.let { Resp(view(it, user)) } ?: fail("会议不存在")
        "$MI/cancelMeeting" -> cancel(f, user)
        "$MI/newInvitation" -> invite(f)
        "$MI/joinMeeting" -> {
            val code = f["meetingCode"].orEmpty().trim()
            val found = meetings.filter { it.auditStatus == 1 && (it.meetingCode == code || it.platform == "HUAWEI" && it.meetingId == code) }
            Resp(found.map { view(it, user) }, if (found.isEmpty()) "会议不存在" else "", true, found.size)
        }
        "/System-Record/Record/List" -> seed.leaders.mapNotNull { staff[it] }.let { Resp(it, total = it.size) }
        "/System-Teacher/Teacher/searchByNameGroupByDept" -> {
            val q = f["name"].orEmpty().trim()
            val found = if (q.isEmpty()) emptyList() else staff.values.filter { it.name.contains(q) }
            Resp(found.groupBy { it.deptName }.map { SearchData(it.key, it.value) }, total = found.size)
        }
        "/System-Dept/Dept/deptTeacherData" -> deptData(f)
        else -> null
    }

    /** name "" -> top departments; name X -> X's sub-departments; code C -> C's staff */
    private fun deptData(f: Map<String, String>): Resp {
        val code = f["code"].orEmpty()
        val name = f["name"].orEmpty()
        if (code.isEmpty() && name.isEmpty()) return Resp(ContactResp("", seed.depts.map { SubDept(it.code, it.name) }, emptyList()))
        val d = (if (code.isNotEmpty()) depts[code] else depts.values.find { it.name == name })
            ?: return fail("部门不存在")
        val people = staff.values.filter { it.deptCode == d.code }
        return Resp(ContactResp(d.code, d.subs.map { SubDept(it.code, it.name) }, people), total = people.size)
    }

    private fun confList(f: Map<String, String>, user: String): Resp {
        val now = System.currentTimeMillis()
        val indicator = f["dataIndicator"]?.toIntOrNull()
        val statuses = f["auditStatus"]?.split(",")?.mapNotNull { it.trim().toIntOrNull() }
        val creator = f["createUserId"]
        var list = meetings.filter { related(it, user) }
        if (indicator != null) list = list.filter { it.auditStatus == 1 && (it.endMs > now) == (indicator == 1) }
        if (statuses != null) list = list.filter { it.auditStatus in statuses }
        if (!creator.isNullOrEmpty()) list = list.filter { it.userid == creator }
        list = if (indicator == 1) list.sortedBy { it.startMs } else list.sortedByDescending { it.startMs }
        val days = list.groupBy { fmt(it.startMs, "yyyy年MM月dd日 EEEE") }
            .map { (day, ms) -> MeetingDay(day, ms.map { view(it, user) }) }
        return Resp(days, total = list.size)
    }

    /** bookConf: a new meeting, or a replacement of the one whose meetingId it carries */
    private fun book(f: Map<String, String>, user: String, seedIds: Pair<String, String>? = null, status: Int? = null): Resp {
        val plat = seed.platforms.find { it.code == f["platform"] } ?: return fail("请选择会议平台")
        val subject = f["subject"].orEmpty().trim()
        if (subject.isEmpty()) return fail("请输入会议主题")
        val start = f["startTime"]?.toLongOrNull()
        val end = f["endTime"]?.toLongOrNull()
        if (start == null || end == null || end <= start) return fail("会议时间错误")
        val type = f["type"] ?: "0"
        val index = meetings.indexOfFirst { it.meetingId == f["meetingId"] }
        val prev = meetings.getOrNull(index)
        val creator = staff[prev?.userid ?: user] ?: return fail("用户不存在")
        val host = staff[f["hosts"].orEmpty().ifEmpty { user }] ?: return fail("主持人不存在")
        if (type != "1" && prev == null && staff[f["reviewer"].orEmpty()] == null) return fail("请选择审核人")
        val invitees = f["invitees"].orEmpty().split(",").map { it.trim() }.filter { it in staff && it != creator.zgh }.distinct()
        val huawei = plat.code == "HUAWEI"
        val meetingId = prev?.meetingId ?: seedIds?.first ?: unique { digits(10) }
        val code = prev?.meetingCode ?: seedIds?.second ?: unique { digits(9) }
        val joinUrl = "${seed.auth[plat.code.lowercase() + "Url"].orEmpty()}/j/$code"
        val password = prev?.password ?: digits(6)
        val hostPassword = if (huawei) prev?.huaweiHostPassword ?: digits(6) else null
        val audit = status ?: if (type == "1") 1 else 0
        fun int(key: String, default: Int = 0) = f[key]?.toIntOrNull() ?: default
        val m = Meeting(
            audit, when (audit) { 1 -> "已通过"; 0 -> "待审核"; else -> "已驳回" }, int("autoRecord"), creator.name,
            f["jdMeetingType"].orEmpty(), int("camera"), 1, fmt(end * 1000), host.zgh, prev?.id ?: UUID.randomUUID().toString(), 1,
            invitees.joinToString(","), invitees.joinToString(",") { staff.getValue(it).name }, invitees.size, joinUrl,
            f["meetingLanguage"] ?: "zh_CN", int("mediaTypes"), code, meetingId, int("meetingType"), int("microphone"),
            prev == null, password, plat.code, plat.fullName, prev?.qmInsertTime ?: fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"),
            0, ++sequence, fmt(start * 1000), subject, int("timeZone", 56), type.toIntOrNull() ?: 0, 1, creator.zgh,
            hostPassword, if (huawei) "$joinUrl?pwd=$hostPassword" else null, host.name, start * 1000, end * 1000
        )
        if (prev != null) meetings[index] = m else meetings.add(m)
        return Resp(view(m, user))
    }

    private fun cancel(f: Map<String, String>, user: String): Resp {
        val m = find(f["meetingId"], f["platform"].orEmpty()) ?: return fail("会议不存在")
        if (m.hosts != user) return fail("只有主持人可以取消会议")
        meetings.remove(m)
        return Resp(null, "会议已取消")
    }

    /** newInvitation: the invitation goes out when the meeting exists (errCode "0") */
    private fun invite(f: Map<String, String>): Resp {
        val code = f["meetingCode"].orEmpty()
        val platform = f["platform"].orEmpty()
        meetings.find { (it.meetingCode == code || it.meetingId == code) && (platform.isEmpty() || it.platform == platform) }
            ?: return Resp(SendSmsResp("1"), "会议不存在", false)
        invitations += f
        return Resp(SendSmsResp("0"), "邀请已发送")
    }

    private fun authInfo(user: String): AuthInfo {
        val a = seed.auth
        val expire = (System.currentTimeMillis() / 1000 + 24 * 3600).toInt()
        val nonce = hex(16)
        val appId = a["huaweiAppId"].orEmpty()
        val sdkKey = a["tencentSdkKey"].orEmpty()
        val claims = "$user:$expire:$nonce"
        val idToken = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + "." + sign(claims)
        return AuthInfo(
            Huawei(appId, "", expire, nonce, sign("$appId:$user:$expire:$nonce"), a["huaweiUrl"].orEmpty()),
            Tencent(idToken, sdkKey, "", sign("$sdkKey:$user:$expire:$nonce"), a["tencentSsoUrl"].orEmpty(), user)
        )
    }

    private fun find(meetingId: String?, platform: String) =
        meetings.find { (it.meetingId == meetingId || it.id == meetingId) && (platform.isEmpty() || it.platform == platform) }

    private fun related(m: Meeting, user: String) = m.userid == user || m.hosts == user || user in m.invitees.split(",")

    private fun view(m: Meeting, user: String) = m.copy(
        dataIndicator = if (m.endMs > System.currentTimeMillis()) 1 else -1,
        userIdAndHostsAndInvitees = if (related(m, user)) 1 else 0
    )

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(seed.auth["secret"].orEmpty().ifEmpty { "stub" }.toByteArray(), "HmacSHA256"))
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun unique(next: () -> String): String {
        while (true) next().let { id -> if (meetings.none { it.meetingId == id || it.meetingCode == id }) return id }
    }

    private fun digits(n: Int) = (1..n).joinToString("") { "${if (it == 1) 1 + random.nextInt(9) else random.nextInt(10)}" }
    private fun hex(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun fail(msg: String) = Resp(null, msg, false)

    companion object {
        const val MI = "/Web-CloudMeeting/MeetingInfo"
        val ZONE: TimeZone = TimeZone.getTimeZone("GMT+8")
        fun fmt(ms: Long, pattern: String = "yyyy年MM月dd日 HH:mm"): String =
            SimpleDateFormat(pattern, Locale.CHINA).apply { timeZone = ZONE }.format(Date(ms))
    }
}
