/*
 * Shows the home screen's meeting list and its entry buttons, choosing which buttons appear from
 * UserInfoBean.isLeader. onCreate registers a result launcher, then onInit wires the buttons and
 * calls initRecycler, which attaches the adapter and makes the first request through doReqData.
 * When a meeting is tapped, it is kept in meetingData, and its header is kept in meetingHeaderData
 * when that meeting is the header's only entry, so the result callback can remove both if the
 * detail screen reports a cancellation. Once a non-empty list has loaded, a repeating timer checks
 * the user token. As a HomeRefreshObservable observer, update() reloads the list with isFirstLoad
 * set back to true.
 */
package com.valnoria.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valnoria.R
import com.valnoria.adapter.MeetingLstAdapter
import com.valnoria.adapter.MeetingLstMultiEntity
import com.valnoria.base.BaseFragment
import com.valnoria.base.MyApplication
import com.valnoria.entity.UserInfoBean
import com.valnoria.interface_.JoinMeetingFactory
import com.valnoria.network.ErrorManager
import com.valnoria.network.RetrofitHelp
import com.valnoria.view.contact.observable.CreateMeetingSucObserver
import com.valnoria.view.contact.observable.HomeRefreshObservable
import com.valnoria.view.initiate.InitiateMeetingActivity
import com.valnoria.view.initiate.TodoReviewActivity
import com.valnoria.view.join.JoinMeetingActivity
import com.valnoria.view.preview.MeetingDetailActivity
import com.valnoria.view.preview.PreviewMeetingActivity
import com.valnoria.viewmodel.MeetingLstViewModel
import com.valnoria.viewmodel.ViewModelProviders
import java.util.Timer
import kotlin.concurrent.fixedRateTimer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

/**
 * The fragment adds itself to HomeRefreshObservable in onInit and removes itself in onDestroyView,
 * so update() is only called between those two points.
 */
class HomeFragment : BaseFragment(), CreateMeetingSucObserver {
    private val layoutId: Int = R.layout.fragment_home
    private lateinit var mViewModel: MeetingLstViewModel
    /**
     * The adapter starts with no data; rows arrive through setList in doReqData.
     */
    private val mAdapter: MeetingLstAdapter = MeetingLstAdapter(null)
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * These hold the tapped content row and, when set, the header that would be left empty; the
     * activity result callback removes exactly these objects from the adapter.
     */
    private var meetingData: MeetingLstMultiEntity? = null
    private var meetingHeaderData: MeetingLstMultiEntity? = null
    /**
     * This holds the running token-check timer, or null before tokenVerify has run.
     */
    private var fixedTimer: Timer? = null

    //是否首次加载,请求后置为false,创建会议成功后重新置为true
    private var isFirstLoad = true


    override fun getLayoutId(): Int = layoutId

    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(MeetingLstViewModel::class.java)
        // This registration must be paired with the removeObserver call in onDestroyView.
        HomeRefreshObservable.addSucObserver(this)
        requireView().findViewById<LinearLayout>(R.id.llJoinMeeting).setOnClickListener {
            requireActivity().startActivity<JoinMeetingActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llInitiateMeeting).setOnClickListener {
            requireActivity().startActivity<InitiateMeetingActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llPreviewMeeting).setOnClickListener {
            requireActivity().startActivity<PreviewMeetingActivity>()
        }
        //组织者"发起会议",普通人员"会议预习"和"历史会议"
        if (UserInfoBean.isLeader) {
            requireView().findViewById<LinearLayout>(R.id.llInitiateMeeting).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llPreviewMeeting).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvHistoryMeeting).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llInitiateMeeting).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.llPreviewMeeting).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvHistoryMeeting).visibility =
                View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tvHistoryMeeting).setOnClickListener {
            requireActivity().startActivity<TodoReviewActivity>()
        }


        initRecycler()
    }


    private fun initRecycler() {
        requireView().findViewById<RecyclerView>(R.id.rvMeetingLst).adapter = mAdapter
        //item有两个type,视"0"为头部,不响应点击事件
        mAdapter.setOnItemClickListener { adapter, _, position ->
            if (adapter.getItemViewType(position) == MeetingLstMultiEntity.CONTENT_TYPE) {
                meetingData = adapter.data[position] as MeetingLstMultiEntity
                meetingHeaderData = null
                //如果点击的为最后一条数据,则判断前一条是不是头部
                if (position == mAdapter.itemCount - 1) {
                    val prevItem = adapter.data[position - 1] as MeetingLstMultiEntity
                    when (prevItem.itemType) {
                        MeetingLstMultiEntity.HEADER_TYPE -> meetingHeaderData = prevItem
                    }
                } else {
                    val prevItem = adapter.data[position - 1] as MeetingLstMultiEntity
                    val nextItem = adapter.data[position + 1] as MeetingLstMultiEntity
                    // For a middle row, the header is stored only when the row sits between two
                    // headers, that is, when it is the header's single entry.
                    if (prevItem.itemType == MeetingLstMultiEntity.HEADER_TYPE) when (nextItem.itemType) {
                        MeetingLstMultiEntity.HEADER_TYPE -> meetingHeaderData = prevItem
                    }
                }
                meetingData = adapter.data[position] as MeetingLstMultiEntity
                val intent = Intent(context, MeetingDetailActivity::class.java)
                // This launches the detail screen through the launcher, so its result returns to
                // the callback registered in onCreate.
                intent.putExtra("meetingDetail", meetingData?.meetingLstItem)
                //会议被取消返回到会议列表后需要从列表中删除该会议
                activityResultLauncher?.launch(intent)

            }
        }

        mAdapter.setJoinMeetingListener {
            // The factory builds a join handler from the row's platform value; a null result means
            // no join happens.
            val platform =
                JoinMeetingFactory(requireActivity(), it).createPlatformObj(it.platform)
            platform?.join()
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
            .setOnRefreshListener {
                doReqData()
            }
        doReqData()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate, because registerForActivityResult must be called
        // before the fragment is started.
        activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                val intent = it.data
                // If cancelMeeting is true, the meeting is deleted locally, so no reload is
                // needed. Its orphaned header is also removed, and the empty layout is shown once
                // no rows are left.
                if (intent?.getBooleanExtra("cancelMeeting", false) == true) {
                    if (meetingData != null) {
                        mAdapter.remove(meetingData!!)
                        if (meetingHeaderData != null) {
                            mAdapter.remove(meetingHeaderData!!)
                            meetingHeaderData = null
                        }
                        if (mAdapter.itemCount <= 0) mAdapter.setEmptyView(R.layout.rv_empyt)
                    }
                }
            }


    }

    /**
     * isUpdate is true only when called from update(). In that case the token timer is not
     * restarted.
     */
    private fun doReqData(isUpdate: Boolean = false) {
        //请求数据时禁止下拉刷新
        if (requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh) != null) {
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                ?.setEnableRefresh(false)
        }
        // isFirstLoad is cleared right after subscribing, not when the response arrives, so later
        // pull-to-refresh calls pass false.
        mViewModel.reqConfLst(isFirst = isFirstLoad).observe(this) {
            if (it.isNullOrEmpty()) {
                mAdapter.setEmptyView(R.layout.rv_empyt)
            } else {
                // The token check starts only when a non-empty list arrives.
                if (!isUpdate)
                    tokenVerify()
                mAdapter.setList(it)
            }
            //请求完成后取消刷新状态并恢复下拉刷新功能
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)?.finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefresh)
                ?.setEnableRefresh(true)
        }
        isFirstLoad = false

    }

    override fun onDestroy() {
        super.onDestroy()
        activityResultLauncher?.unregister()
    }

    override fun setStatusBar() {
        // The title bar's height is set to the status bar height, so it fills the space under the
        // status bar while fitsSystemWindows is false.
        requireView().findViewById<View>(R.id.titleBar)?.layoutParams?.height =
            ImmersionBar.getStatusBarHeight(this)
        ImmersionBar.with(this).fitsSystemWindows(false).statusBarDarkFont(false).init()
    }

    /**
     * 用户token校验接口
     */
    private fun tokenVerify() {
        // Any earlier timer is cancelled first, so repeated loads leave only one timer running.
        fixedTimer?.cancel()
        // The first check runs 5000 ms after the call, then repeats every 5000 ms. Each tick
        // launches a coroutine for the request.
        fixedTimer = fixedRateTimer(period = 5000, initialDelay = 5000) {
            GlobalScope.launch {
                try {
                    RetrofitHelp.create().tokenVerify()
                } catch (e: Exception) {
                    // Errors are passed to ErrorManager on the UI thread of the current activity;
                    // if there is no current activity, they are dropped.
                    MyApplication.getCurActivity()?.runOnUiThread {
                        ErrorManager.handleException(e)
                    }
                }
            }
        }
    }

    /**
     * This returns the live timer, or null if tokenVerify has not run.
     */
    fun getFixedTimer() = fixedTimer

    override fun onDestroyView() {
        super.onDestroyView()
        //注销观察者
        HomeRefreshObservable.removeObserver(this)
    }

    /**
     * 创建会议成功
     */
    override fun update() {
        // The list is requested again with isFirstLoad set to true after a meeting is created.
        isFirstLoad = true
        doReqData(true)
    }
}
