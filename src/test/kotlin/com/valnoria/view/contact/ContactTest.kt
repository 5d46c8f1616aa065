/*
 * Tests the contact picker and its shared selection: ContactSelectData's rules, the directory tab
 * in MainActivity, and ContactActivity's attendee, chairman and reviewer modes, including the
 * 500-person cap. Top-level helpers, shared with the other tests in the package, find views, start
 * activities with extras, read toasts, lay out a RecyclerView so every row is bound, and drive the
 * picker dialog. Tests click rows by adapter position. Department and search lists put a header
 * row before each group's people.
 */
package com.valnoria.view.contact

import com.valnoria.AppTest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.TestEnv
import com.valnoria.entity.Teacher
import com.valnoria.entity.UserInfoBean
import com.valnoria.utils.commaSplitList
import com.valnoria.view.widgets.pickerview.dialog.DefaultPickerDialog
import com.valnoria.viewmodel.ContactViewModel
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.time.Duration
import java.util.Calendar

/**
 * Throws on a missing view, so a wrong id fails at the lookup rather than later.
 */
internal fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
internal fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!
internal fun Activity.click(id: Int) = v<View>(id).performClick()
internal fun Activity.text(id: Int) = v<TextView>(id).text.toString()

/** Local time [days] from today at [hour]:[minute]. */
internal fun at(days: Int, hour: Int, minute: Int) = Calendar.getInstance().apply {
    // Moves by days first, then fixes the clock time. Seconds and milliseconds are zeroed so that
    // values compare exactly.
    add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

/**
 * Accepts any extra or list, and fails with a cast error if it holds anything other than Teacher
 * objects.
 */
internal fun names(l: Any?) = (l as Collection<*>).map { (it as Teacher).name }

/** Starts [A] with the extras its callers put in, as the app starts it. */
internal inline fun <reified A : Activity> launch(vararg extras: Pair<String, Serializable>): A = Robolectric.buildActivity(
    A::class.java, Intent(RuntimeEnvironment.getApplication(), A::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }
).setup().get()

/**
 * Null when no toast has been shown.
 */
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

/** Runs pending frames, then lays the list out tall enough for every row to be bound. */
internal fun RecyclerView.laidOut() = apply {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    requestLayout()
    val spec = { n: Int -> View.MeasureSpec.makeMeasureSpec(n, View.MeasureSpec.EXACTLY) }
    // An exact height of 20000 pixels leaves room for every row, so
    // findViewHolderForAdapterPosition finds a holder for each one. With a screen-sized height,
    // rows off screen would have no holder and row would fail on !!.
    measure(spec(1080), spec(20000)); layout(0, 0, 1080, 20000)
}

internal fun RecyclerView.row(pos: Int): View = laidOut().findViewHolderForAdapterPosition(pos)!!.itemView

/**
 * Rows without a view of that id, such as group headers, are skipped. Once headers are present,
 * the indices of the returned list therefore no longer match adapter positions.
 */
internal fun RecyclerView.texts(id: Int): List<String> = laidOut().let { rv ->
    (0 until rv.childCount).mapNotNull { rv.getChildAt(it)!!.findViewById<TextView>(id)?.text?.toString() }
}

/** Turns the picker dialog's wheels (date, hour, minute or hour, minute) and confirms. */
internal fun pick(vararg values: Int) {
    val d = ShadowDialog.getLatestDialog() as DefaultPickerDialog
    val c = d.findViewById<ViewGroup>(R.id.pickerContainer)!!
    // Values go to the container's wheels in child order, so the first value sets the first wheel.
    // The dialog must be the latest one shown.
    values.forEachIndexed { i, v -> (c.getChildAt(i) as NumberPicker).value = v }
    d.btnConfirm.performClick()
}

@RunWith(RobolectricTestRunner::class)
class ContactTest : AppTest() {
    private val liu = Teacher(zgh = "200102", id = "200102", name = "刘洋")
    private val chen = Teacher(zgh = "200103", id = "200103", name = "陈静")

    @Before fun signIn() { TestEnv.server; TestEnv.signIn("200101") }

    private fun Activity.shows(textId: Int, vararg names: String, rv: Int = R.id.rvContact): RecyclerView {
        val list = { findViewById<RecyclerView>(rv)?.texts(textId) }
        // Waits until the list shows exactly these names, then asserts, so a wait that ends
        // without a match still fails and shows both lists.
        TestEnv.idle { list() == names.toList() }
        assertEquals(names.toList(), list())
        return v(rv)
    }

    private fun Activity.leaders() = shows(R.id.adaTvTitle, "王建国", "李明", rv = R.id.rvLeader)

    /** 组织架构 → 计算机学院 → 软件工程系: a header row, then its people */
    private fun Activity.softwareDept(): RecyclerView {
        click(R.id.cslOrgArc)
        // Row 1 is the second department in the list; row 0 of the next list is the first
        // sub-department.
        shows(R.id.adaTvDeptName, "校长办公室", "计算机学院", "教务处").row(1).performClick()
        shows(R.id.adaTvDeptName, "软件工程系", "网络工程系").row(0).performClick()
        shows(R.id.adaTvContactThreeTitle, "软件工程系")
        return shows(R.id.adaTvTitle, "张伟", "刘洋", "陈静")
    }

    private fun Activity.search(text: String) =
        v<EditText>(R.id.etSearchScenic).run { setText(text); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }

    private fun Activity.chosen() = v<RecyclerView>(R.id.rvChoosePeople).texts(R.id.adaTvName)

    private fun toastOf(action: () -> Unit): String? {
        val n = ShadowToast.shownToastCount()
        action()
        // Counts the toasts shown before and after the action, so a toast left over from an
        // earlier step is not mistaken for this action's.
        return if (ShadowToast.shownToastCount() > n) toast() else null
    }

    @Test fun selectionKeepsOwnEntryAndDropsDuplicates() {
        // The selection always starts with the signed-in user's own entry, already checked.
        // Entries are matched by zgh, so a second teacher with an existing zgh is ignored and the
        // first name is kept. commaSplitList joins the ids of everyone except the own entry.
        val own = ContactSelectData.selectData.single()
        assertTrue(own.isOwn && own.isCheck && own.name == "张伟")
        ContactSelectData.addData(Teacher(zgh = "200101", name = "张伟"))
        ContactSelectData.addAllData(listOf(liu, liu.copy(name = "?"), chen))
        assertEquals(listOf("张伟", "刘洋", "陈静"), names(ContactSelectData.selectData))
        assertTrue(ContactSelectData.selectData.first().isOwn)
        assertEquals("200102,200103", commaSplitList(ContactSelectData.selectData))
        ContactSelectData.removeData(liu.copy())
        assertEquals("200103", commaSplitList(ContactSelectData.selectData))
        ContactSelectData.charManTeacher = chen
        UserInfoBean.userId = "300101"; UserInfoBean.userName = "张敏"
        // clearData drops the chairman and rebuilds the own entry from the current UserInfoBean,
        // so with no one else chosen the joined ids are empty.
        ContactSelectData.clearData()
        assertNull(ContactSelectData.charManTeacher)
        assertEquals("张敏", ContactSelectData.selectData.single { it.isOwn }.name)
        assertEquals("", commaSplitList(ContactSelectData.selectData))
    }

    @Test fun directoryInMainSelectsLeadersDepartmentsAndSearchResults() {
        val main = launch<MainActivity>()
        main.click(R.id.tabContact)
        assertEquals(listOf("10**01", "10**01"), main.leaders().texts(R.id.adaTvCode))
        main.leaders().row(0).performClick()
        val dept = main.softwareDept()
        // Row 0 is the department header, and clicking it selects everyone under it. Row 1 is the
        // own entry, and clicking it changes nothing, while row 2 removes its teacher. A second
        // header click clears the group, but the own entry stays.
        dept.row(0).performClick()
        assertEquals(listOf("张伟", "王建国", "刘洋", "陈静"), names(ContactSelectData.selectData))
        dept.row(2).performClick()
        dept.row(1).performClick()
        assertEquals(listOf("张伟", "王建国", "陈静"), names(ContactSelectData.selectData))
        dept.row(0).performClick()
        dept.row(0).performClick()
        assertEquals(listOf("张伟", "王建国"), names(ContactSelectData.selectData))
        // Clearing the search box brings the department's people back.
        main.v<EditText>(R.id.etSearchScenic).run { setText("刘"); setText("") }
        main.shows(R.id.adaTvTitle, "张伟", "刘洋", "陈静")

        main.search("张")
        main.shows(R.id.adaTvContactThreeTitle, "软件工程系", "教学运行科")
        // The search groups hits under department headers, so row 3 is the second hit: header,
        // person, header, person.
        main.shows(R.id.adaTvTitle, "张伟", "张敏").row(3).performClick()
        assertEquals(listOf("张伟", "王建国", "张敏"), names(ContactSelectData.selectData))
    }

    @Test fun attendeeModeSheetShowsChosenAndConfirmReturnsThem() {
        val act = launch<ContactActivity>("attendFragmentLst" to arrayListOf(ContactSelectData.ownTeacher, chen))
        assertEquals("搜索姓名", act.v<EditText>(R.id.etSearchScenic).hint.toString())
        assertEquals(listOf("张伟", "陈静"), act.chosen())
        act.leaders().row(1).performClick()
        assertEquals(listOf("张伟", "陈静", "李明"), act.chosen())
        assertEquals("已选：3人", act.text(R.id.tv_add))
        act.click(R.id.btnAddAttend)
        // Result code 16, with the chosen list in order under resultAttend.
        assertEquals(16, shadowOf(act).resultCode)
        assertEquals(listOf("张伟", "陈静", "李明"), names(shadowOf(act).resultIntent.getSerializableExtra("resultAttend")))
    }

    @Test fun chairmanModeChoosesOnePerson() {
        val act = launch<ContactActivity>("isChairMan" to true, "attendLst" to arrayListOf(ContactSelectData.ownTeacher))
        assertEquals("搜索主持人姓名", act.v<EditText>(R.id.etSearchScenic).hint.toString())
        val dept = act.softwareDept()
        // In chairman mode the header's select-all is refused with a toast. Picking a second
        // person replaces the first, so only the later of rows 2 and 3 stays, and
        // ContactSelectData is left untouched.
        assertEquals("只能选择一人，不能全选", toastOf { dept.row(0).performClick() })
        dept.row(2).performClick()
        dept.row(3).performClick()
        assertEquals(listOf("陈静"), act.chosen())
        assertEquals("主持人：1人", act.text(R.id.tv_add))
        act.click(R.id.btnAddAttend)
        assertEquals(listOf("陈静"), names(shadowOf(act).resultIntent.getSerializableExtra("resultAttend")))
        assertEquals(listOf("张伟"), names(ContactSelectData.selectData))
    }

    @Test fun reviewerModeChoosesOnePersonFromLeadersOrSearch() {
        val act = launch<ContactActivity>("isReviewer" to true)
        assertEquals("搜索审核人姓名", act.v<EditText>(R.id.etSearchScenic).hint.toString())
        act.leaders().row(0).performClick()
        assertEquals(listOf("王建国"), act.chosen())
        act.search("李")
        act.shows(R.id.adaTvTitle, "李明").row(1).performClick()
        assertEquals(listOf("李明"), act.chosen())
        assertEquals("审核人：1人", act.text(R.id.tv_add))
        act.click(R.id.btnAddAttend)
        assertEquals(16, shadowOf(act).resultCode)
        assertEquals(listOf("李明"), names(shadowOf(act).resultIntent.getSerializableExtra("resultReviewer")))
    }

    @Test fun fiveHundredCap() {
        // 498 teachers plus the own entry leave room for one more. The first leader brings the
        // count to 500, the second is refused, and clicking the first again frees a place.
        ContactSelectData.addAllData((1..498).map { Teacher(zgh = "T$it", id = "T$it", name = "教师$it") })
        val act = launch<ContactActivity>("attendFragmentLst" to ArrayList(ContactSelectData.selectData))
        val leaders = act.leaders()
        assertNull(toastOf { leaders.row(0).performClick() })
        assertEquals(500, ContactSelectData.selectData.size)
        assertEquals("最多只能选择500人", toastOf { leaders.row(1).performClick() })
        leaders.row(0).performClick()
        assertEquals(499, ContactSelectData.selectData.size)
        val dept = act.softwareDept()
        // Select-all would add two people and is refused outright, even though one place is free.
        // A single person then fills that place, and the next one is refused.
        assertEquals("全选后将超过500人上限", toastOf { dept.row(0).performClick() })
        assertNull(toastOf { dept.row(2).performClick() })
        assertEquals("最多只能选择500人", toastOf { dept.row(3).performClick() })
        act.search("张敏")
        assertEquals("最多只能选择500人", toastOf { act.shows(R.id.adaTvTitle, "张敏").row(1).performClick() })
        assertEquals(500, ContactSelectData.selectData.size)
        assertEquals("已选：500人", act.text(R.id.tv_add))
    }

    @Test fun peopleOfADepartmentWithSubDepartmentsAnswerEmpty() {
        launch<ContactActivity>()
        // The sentinel tells "no answer yet" apart from an answer of null, which is what a
        // department with sub-departments yields.
        var answer: Any? = "none"
        ContactViewModel().doReqContactPeople("D02").observeForever { answer = it }
        TestEnv.idle { answer != "none" }
        assertNull(answer)
    }

    @Test fun recreatedPickersKeepOneContactList() {
        for (a in listOf(ContactActivity::class.java, ChairManActivity::class.java)) {
            // Recreating restores the fragment the activity already had. Exactly one
            // ContactFragment shows that no second one is added on top.
            val act = Robolectric.buildActivity(a).setup().recreate().get() as AppCompatActivity
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(a.simpleName, 1, act.supportFragmentManager.fragments.count { it is ContactFragment })
        }
    }

    @Test fun chairManActivityHostsThePicker() {
        val act = launch<ChairManActivity>()
        act.leaders().row(1).performClick()
        assertEquals(listOf("张伟", "李明"), names(ContactSelectData.selectData))
    }
}
