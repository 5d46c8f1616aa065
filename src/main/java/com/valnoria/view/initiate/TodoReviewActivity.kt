package com.valnoria.view.initiate

import android.os.Bundle
import com.valnoria.R
import com.valnoria.adapter.TodoReviewAdapter
import com.valnoria.base.BaseActivity
import com.valnoria.viewmodel.MeetingLstViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.activity_todo_review.*

class TodoReviewActivity : BaseActivity(){
    override val layoutId = R.layout.activity_todo_review

    override val titleName: String by lazy { getString(R.string.todo_review) }

    private lateinit var mViewModel: MeetingLstViewModel

    private val mAdapter = TodoReviewAdapter(null)

    private var isFirstLoad = true

    override fun onInit(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProviders.of(this).get(MeetingLstViewModel::class.java)

        rvTodoReview.adapter = mAdapter
        rvTodoReview.setHasFixedSize(true)

        smartRefresh.setOnRefreshListener {
            initData()
        }

        initData()

    }

    private fun initData() {
        // Refresh is turned off while a request is pending and turned back on when its result
        // arrives, so pulls cannot overlap.
        smartRefresh.setEnableRefresh(false)
        // Each call observes a new LiveData, which is tied to this activity's lifecycle.
        mViewModel.reqTodoReviewLst(isFirstLoad).observe(this) {
            if (it != null) {
                mAdapter.setList(it)
            } else {
                // A null result shows the empty layout.
                mAdapter.setEmptyView(R.layout.rv_empyt)
            }
            smartRefresh.finishRefresh()
            smartRefresh.setEnableRefresh(true)
        }
        // The flag is cleared right after the request is issued, not when its result arrives, so
        // every later refresh passes false.
        isFirstLoad = false
    }
}
