/*
 * Shows the top-level department list and passes a tapped department's name to the parent
 * container to open its sub-departments. On init it binds the adapter, requests contact data
 * through ContactViewModel and fills the list from subDeptList. It must be a child of
 * ContactFragment, because the parent cast throws otherwise.
 */
package com.valnoria.view.contact

import android.os.Bundle
import androidx.lifecycle.Observer
import com.valnoria.R
import com.valnoria.adapter.ContactAdapter
import com.valnoria.base.BaseFragment
import com.valnoria.entity.SubDept
import com.valnoria.utils.rvDivider
import com.valnoria.viewmodel.ContactViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.contact_lst.view.*

/**
 * @description 通讯录部门fragment
 */
class ContactOneFragment:BaseFragment() {
    private lateinit var contactViewModel:ContactViewModel
    private var contactActivity:ContactActivity?=null
    private var containerFragment:ContactFragment?=null//父级容器
    private val mAdapter by lazy { ContactAdapter(null) }
    override fun getLayoutId(): Int {
        return R.layout.contact_lst
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // contactActivity stays null when the host activity is not a ContactActivity.
        if(activity is ContactActivity) contactActivity = activity as ContactActivity
        containerFragment = parentFragment as ContactFragment
        contactViewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)
        requireView().rvContact.adapter = mAdapter
        requireView().rvContact.addItemDecoration(requireView().rvContact.rvDivider)
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val subDept = adapter.data[position] as SubDept
            // A department with a null name is passed on as an empty string.
            containerFragment?.switchFragment(twoIndex,subDept.name ?:"")
        }
        // If doReqContact returns null, no observer is registered and the list stays empty;
        // otherwise each emission replaces the whole list.
        contactViewModel.doReqContact()?.observe(this, Observer {
            mAdapter.setList(it?.data?.subDeptList)
        })
    }

}
