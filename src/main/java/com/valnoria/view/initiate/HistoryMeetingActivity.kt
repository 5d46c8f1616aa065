/*
 * Lists past meetings. onInit sets up the view model and puts the adapter in history mode. It
 * sends item taps to MeetingDetailActivity and wires pull-to-refresh to initData, then loads once.
 * initData requests the list and fills the adapter, or shows an empty view when no list comes
 * back.
 */
package com.valnoria.view.initiate

import android.os.Bundle

import androidx.lifecycle.Observer

import com.valnoria.R
import com.valnoria.adapter.MeetingLstAdapter
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.base.BaseActivity
import com.valnoria.view.preview.MeetingDetailActivity
import com.valnoria.viewmodel.MeetingLstViewModel
import com.valnoria.viewmodel.ViewModelProviders

import kotlinx.android.synthetic.main.activity_history_meeting.*

import org.jetbrains.anko.startActivity

class HistoryMeetingActivity : BaseActivity() {

    override val layoutId = R.layout.activity_history_meeting
    override val titleName by lazy { getString(R.string.history_meeting_lst) }

    private lateinit var mViewModel : MeetingLstViewModel
    private val mAdapter = MeetingLstAdapter(null)
    /**
     * True only for the first request; initData clears it after subscribing, so every refresh
     * passes false.
     */
    private var isFirstLoad = true

    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel  = ViewModelProviders.of(this).get(MeetingLstViewModel::class.java)
        rvHistory.adapter = mAdapter
        mAdapter.isHistoryPage = true
        rvHistory.setHasFixedSize(true)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            val entity = adapter.data[position] as MeetingLstMultiEntity
            // isHistory tells the detail screen it was opened from this list.
            startActivity<MeetingDetailActivity>("meetingDetail" to entity.meetingLstItem ,"isHistory" to true)
        }

        smartRefresh.setOnRefreshListener {
            initData()
        }

        initData()
    }


    private fun initData() {
        // Pull-to-refresh stays off while a request is pending and comes back on in the observer,
        // which prevents overlapping loads.
        smartRefresh.setEnableRefresh(false)
        mViewModel.reqConfLst(-1,isFirstLoad).observe(this,
            Observer<List<MeetingLstMultiEntity>> {
                if (it != null) {
                    mAdapter.setList(it)
                }else {
                    // Only a null result shows the empty view; an empty list still goes through
                    // setList.
                    mAdapter.setEmptyView(R.layout.rv_empyt)
                }
                smartRefresh.finishRefresh()
                smartRefresh.setEnableRefresh(true)
            })

        isFirstLoad = false
    }

}
