/*
 * Shows the attendees passed in through the intent extra "attends" as a list in a RecyclerView.
 */
package com.valnoria.view.preview

import android.os.Bundle
import com.valnoria.R
import com.valnoria.adapter.MeetingDetailAttendAdapter
import com.valnoria.base.BaseActivity
import com.valnoria.entity.Teacher
import kotlinx.android.synthetic.main.activity_meeting_attend.*

class MeetingAttendActivity : BaseActivity() {

    private lateinit var mAdapter: MeetingDetailAttendAdapter

    // The extra is read lazily, on first access in onInit.
    private val attends: ArrayList<Teacher> by lazy { intent.getSerializableExtra("attends") as ArrayList<Teacher> }

    override val layoutId: Int = R.layout.activity_meeting_attend

    override fun onInit(savedInstanceState: Bundle?) {
        // With an empty list no adapter is created, so the list view stays blank.
        if (attends.isNotEmpty()) {

            mAdapter = MeetingDetailAttendAdapter(attends.toMutableList())
            rvAttendInfo.adapter = mAdapter
        }
    }

    override val titleName: String by lazy { getString(R.string.attend) }


}
