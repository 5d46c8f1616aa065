/*
 * Extension properties and helpers for meeting screens. They map a numeric type code to a media
 * label or an icon, and a platform string to an icon. They also move focus to an EditText while
 * showing a toast, and copy text to the clipboard. Two overloads join attendee zgh values into one
 * comma-separated string.
 */
package com.valnoria.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.EditText

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.huawei.hwmconf.sdk.model.conf.entity.AttendeeModel
import com.valnoria.R
import com.valnoria.base.MyApplication
import com.valnoria.entity.Teacher

val RecyclerView.rvDivider: DividerItemDecoration
    get() {
        // Each read builds a new vertical divider from the view's context, so adding it twice to
        // the same RecyclerView adds two decorations.
        return DividerItemDecoration(
            this.context, DividerItemDecoration.VERTICAL
        )
    }

val Int.mediaType: String
    get() {
        // Only 1 selects the video string; any other value, such as 0 or 2, selects audio.
        return if (this == 1) MyApplication.appContext.getString(R.string.video)
        else MyApplication.appContext.getString(R.string.audio)
    }

val Int.meetingType: Int
    get() {
        return if (this == 1) {
            R.mipmap.ic_video
        } else {
            R.mipmap.ic_voice
        }
    }

val String.platformRes: Int
    get() {
        // Matching is exact and case-sensitive, so "huawei" or any unknown name gets the default
        // icon.
        return when (this) {
            "HUAWEI" -> R.mipmap.ic_huawei
            "TENCENT" -> R.mipmap.ic_tencent
            else -> R.mipmap.ic_zhongmu
        }
    }

fun EditText.getFocus(message: String) {
    this.requestFocus()
    showSoftInputWord(this)
    // Goes through showToast, so the message uses the shared ToastUtil instance.
    this.context?.let { it.showToast(message) }
}

fun putTextIntoClip(context: Context, text: String?) {
    val clipboard: ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("HSFAppDemoClip", text)
    clipboard.setPrimaryClip(clip)
}

/*
 * 获取 xx,yy,zz格式的会议参会人集合
 */
fun commaSplitList(attendLst: LinkedHashSet<Teacher>): String {
    val listString = StringBuilder()
    // Entries flagged isOwn are dropped, and the set's insertion order is kept: with zgh values
    // own, t1, t2 the result is "t1,t2". An empty set or one holding only own entries returns "".
    val list = attendLst.filterNot {
        it.isOwn
    }
            for (i in list.indices) {
                // A comma goes only before the second and later items, so there is never a leading
                // or trailing comma.
                if (i >= 1) {
                    listString.append(",")
                    listString.append(list[i].zgh)
                } else {
                    listString.append(list[i].zgh)
                }
            }
    return listString.toString()
}

/*
* 获取 xx,yy,zz格式的会议参会人集合
*/
fun commaSplitList(
    attendLst: LinkedHashSet<Teacher>, selectLst: List<AttendeeModel>
): String {
    var i = 0
    val listString = StringBuilder()
    val attends =
        selectLst.map { Teacher(id = it.thirdUserId, zgh = it.thirdUserId, name = it.name) }
    val currentAttends = mutableListOf<Teacher>()
    // Walks both collections without changing anything
    for (attendIndex in attendLst.indices) {
        for (selectIndex in attends.indices) {
        }
    }
    // Builds the same joined string as the one-argument overload, using the counter i instead of
    // list indices to tell the first item apart.
    attendLst.filterNot { it.isOwn }.forEach {
        if (i >= 1) {
            listString.append(",")
            listString.append(it.zgh)
        } else {
            listString.append(it.zgh)
        }
        i++
    }
    return listString.toString()
}
