/*
 * Lets the user enter a meeting id and password, looks up which platform hosts that id, and hands
 * the resolved meeting to a platform-specific joiner. Typing in the id field starts a lookup
 * through JoinMeetingViewModel, and its result fills meetingDetail. The camera and microphone
 * toggles set two flags. The join button then copies the password and those flags onto
 * meetingDetail and passes it to JoinMeetingFactory, so the button does nothing until a lookup has
 * produced a meeting.
 */
package com.valnoria.view.join

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.valnoria.R
import com.valnoria.base.BaseActivity
import com.valnoria.entity.BaseResp
import com.valnoria.entity.Meeting
import com.valnoria.interface_.IJoinMeeting
import com.valnoria.interface_.JoinMeetingFactory
import com.valnoria.viewmodel.JoinMeetingViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.activity_join_meeting.*

class JoinMeetingActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_join_meeting

    override fun onInit(savedInstanceState: Bundle?) {
        // The view model must be assigned before the id watcher is registered, because the watcher
        // calls into it on every edit.
        mViewModel = ViewModelProviders.of(this).get(JoinMeetingViewModel::class.java)
        etJoinMeetingId.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Look up the meeting platform once the id is long enough
                if (editable.toString().length >= 9) {
                    // Each qualifying edit makes a new lookup call and observes its result with
                    // this activity as the lifecycle owner.
                    mViewModel.getJoinPlatform(editable.toString()).observe(this@JoinMeetingActivity, Observer<BaseResp<List<Meeting>>> {
                        // Only the first returned meeting is used. An empty result hides the
                        // platform row and drops any earlier meetingDetail.
                        if (!it?.data.isNullOrEmpty()) {
                            tvJoinMeetingPlatform.text = it?.data?.get(0)?.platformName
                            llJoinMeetingPlatform.visibility = View.VISIBLE
                            tvJoinMeetingPlatform.text = it?.data?.get(0)?.platformName
                            meetingDetail = it?.data?.get(0)
                        } else {
                            llJoinMeetingPlatform.visibility = View.GONE
                            meetingDetail = null
                        }
                    })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // The toggles only record state, and the flags are read when the join button is pressed.
        btnMeetingCamera.setOnCheckedChangeListener { button, isChecked ->
            this.cameraOpen = isChecked
        }
        btnMeetingMicrophone.setOnCheckedChangeListener { button, isChecked ->
            this.microPhoneOpen = isChecked
        }

        btnJoinMeeting.setOnClickListener {
            val joinPwd = etJoinMeetingPwd.text.toString().trim()
            val joinId = etJoinMeetingId.text.toString().trim()
            // With no looked-up meeting the click has no effect.
            meetingDetail?.let {
                // Tencent meetings require the entered id to match the meeting code
                if (it.platform == "TENCENT") {
                    // A mismatch returns silently, with no message to the user.
                    if (joinId != it.meetingCode)
                        return@setOnClickListener
                }

                it.password = joinPwd

                // Flags are stored as 1 for on and 0 for off, so camera on with microphone off
                // gives camera = 1 and microphone = 0.
                it.camera = if (cameraOpen) 1 else 0
                it.microphone = if (microPhoneOpen) 1 else 0

                // The factory picks the joiner from the platform string, and if it returns null
                // nothing is joined.
                val joinMeeting: IJoinMeeting? = JoinMeetingFactory(this, it).createPlatformObj(it.platform)
                joinMeeting?.join()
            }
        }
    }

    private var cameraOpen: Boolean = false
    private var microPhoneOpen: Boolean = false
    var meetingDetail: Meeting? = null
    private lateinit var mViewModel : JoinMeetingViewModel

    override val titleName: String by lazy { getString(R.string.join_meeting) }

}
