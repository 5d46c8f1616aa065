/*
 * Shows the sub-departments of one department and passes a tapped row's code to the parent
 * ContactFragment so it can switch levels. The data comes from a ContactViewModel shared with the
 * parent fragment. onInit must run initAdapter before doReqData, because initAdapter creates that
 * view model. When the host is a ContactActivity, dragging the list collapses its bottom sheet.
 */
package com.valnoria.view.contact

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.logger.Logger
import com.valnoria.MainActivity
import com.valnoria.R
import com.valnoria.adapter.ContactTwoAdapter
import com.valnoria.base.BaseFragment
import com.valnoria.entity.SubDept
import com.valnoria.utils.rvDivider
import com.valnoria.viewmodel.ContactViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.contact_lst.*

/**
 * 描述：联系人
 */
class ContactTwoFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.contact_lst

    private var contactActivity: ContactActivity? = null
    private var containerFragment: ContactFragment? = null

    private var mainActivity: MainActivity? = null

    override fun onInit(savedInstanceState: Bundle?) {
        // Any other host leaves contactActivity null, so the drag-to-collapse call becomes a
        // no-op.
        when (val ac = activity) {
            is ContactActivity -> {
                contactActivity = ac
            }
        }

        // The parent must be a ContactFragment; any other parent makes this cast throw.
        containerFragment = parentFragment as ContactFragment

        initAdapter()

        doReqData()
    }

    private fun initAdapter() {

        rvContact.adapter = mAdapter
        rvContact.addItemDecoration(rvContact.rvDivider)

        // Scoping to the parent fragment lets the sibling level fragments share this view model.
        mViewModel = ViewModelProviders.of(requireParentFragment()).get(ContactViewModel::class.java)

        mAdapter.setOnItemClickListener { adapter, _, position ->
            val data = adapter.data[position] as SubDept
            // A null code is turned into an empty string before it is passed to the parent.
            depCode = data.code ?: ""

            containerFragment?.switchFragment(threeIndex , depCode)
        }

        rvContact.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Logger.d("newstate:$newState")
                // Collapse the bottom sheet once the user starts dragging the list
                if (newState == 1) {
                    contactActivity?.collapsedBottomPeek()
                }
            }
        })
    }

    private val mAdapter by lazy {
        ContactTwoAdapter(null)
    }

    private lateinit var mViewModel: ContactViewModel

    // Holds the last tapped code, and stays empty until a row is tapped.
    var depCode = ""
    private fun doReqData() {
        val depName = arguments?.getString("depName")
        // Each emission replaces the adapter's whole list with the response's subDeptList.
        mViewModel.doReqTwoContact(depName ?: "").observe(this, Observer { it ->
            mAdapter.setList(it?.data?.subDeptList)
        })
    }
}
