/*
 * Shows search results grouped under department headers and keeps their checks in line with the
 * current choice. onInit takes the host if it is a ContactActivity, binds the adapter and asks
 * ContactViewModel for results. The observer passes each non-empty result through
 * handlerCheckData, which marks people from the chosen set and marks the headers before the list
 * is shown. Taps go to chooseSingle in the host's chairman or reviewer mode and to chooseMulti
 * otherwise. Both change isCheck on the shown entities, recompute the headers, redraw and publish
 * the new choice through SelectAttendObservable.
 */
package com.valnoria.view.contact

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.R
import com.valnoria.adapter.SearchContactAdapter
import com.valnoria.adapter.SearchMultiEntity
import com.valnoria.base.BaseFragment
import com.valnoria.entity.Teacher
import com.valnoria.utils.rvDivider
import com.valnoria.view.contact.observable.SelectAttendObservable
import com.valnoria.viewmodel.ContactViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.contact_lst.*

/**
 * 通讯录搜索：按姓名搜索，结果按部门分组，点选人员加入或移出已选人员。
 * The text comes from the "search" argument that ContactFragment sets before each search.
 */
class ContactSearchFragment : BaseFragment() {
    private lateinit var mViewModel: ContactViewModel
    // The adapter belongs to the fragment instance rather than to its view.
    private val mAdapter = SearchContactAdapter(mutableListOf())
    private var contactActivity: ContactActivity? = null

    override fun getLayoutId(): Int {
        return R.layout.contact_lst
    }

    override fun onInit(savedInstanceState: Bundle?) {
        // Outside ContactActivity (in MainActivity) this stays null and taps multi-select.
        if (activity is ContactActivity) {
            contactActivity = activity as ContactActivity
        }
        initAdapter()
        doReqData()
    }

    private fun initAdapter() {
        rvContact.adapter = mAdapter
        rvContact.addItemDecoration(rvContact.rvDivider)
        rvContact.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a drag calls collapsedBottomPeek, not settling or idle, and
                // only when the host is a ContactActivity.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    contactActivity?.collapsedBottomPeek()
                }
            }
        })
        mAdapter.setOnItemClickListener { _, _, position ->
            val entity = mAdapter.data[position]
            // Department headers only group the results.
            if (entity.itemType == SearchMultiEntity.HEADER_TYPE) return@setOnItemClickListener
            val teacher = entity.teacher ?: return@setOnItemClickListener
            if (contactActivity?.isChooseChairMan == true || contactActivity?.isReviewer == true) {
                chooseSingle(teacher)
            } else {
                chooseMulti(teacher)
            }
        }
    }

    /**
     * Chairman and reviewer modes: the tapped person becomes the only one chosen.
     */
    private fun chooseSingle(teacher: Teacher) {
        // Every shown entry is cleared first, so only the tapped person is left checked.
        mAdapter.data.forEach { it.teacher?.isCheck = false }
        teacher.isCheck = true
        updateHeadCheck()
        mAdapter.notifyDataSetChanged()
        // The listener receives a one-element list; ContactSelectData is left untouched in this
        // mode.
        SelectAttendObservable.attendNotify(arrayListOf(teacher))
    }

    /**
     * Attendee mode: toggles the person in ContactSelectData. The user's own entry and the
     * chairman can't be removed here, and no more than 500 people can be chosen.
     */
    private fun chooseMulti(teacher: Teacher) {
        // Kotlin's == calls equals, so any entry equal to the user's own or to the chairman is
        // ignored.
        if (teacher == ContactSelectData.ownTeacher || teacher == ContactSelectData.charManTeacher) {
            return
        }
        if (!teacher.isCheck) {
            // A new check is refused once the count reaches totalPeople; e.g. with a cap of 500
            // and 500 chosen, 500 - 500 = 0 blocks the add.
            if (totalPeople - ContactSelectData.selectData.size <= 0) {
                Toast.makeText(requireActivity(), getString(R.string.tip_max_people), Toast.LENGTH_SHORT).show()
                return
            }
            teacher.isCheck = true
            ContactSelectData.addData(teacher)
        } else {
            teacher.isCheck = false
            ContactSelectData.removeData(teacher)
        }
        // The same person may be listed under several departments.
        syncChecks(ContactSelectData.selectData)
        updateHeadCheck()
        mAdapter.notifyDataSetChanged()
        // A copy is sent, so listeners cannot change ContactSelectData through the list they
        // receive.
        SelectAttendObservable.attendNotify(ContactSelectData.selectData.toMutableList())
    }

    /**
     * Requests the results for the current "search" argument; ContactFragment calls it again
     * while this page is visible.
     */
    fun doReqData() {
        // The ViewModel is looked up once, on the first search, and reused for later ones.
        if (!this::mViewModel.isInitialized) {
            mViewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)
        }
        // A missing argument searches for the empty string.
        val search = arguments?.getString("search") ?: ""
        val searchLv = mViewModel.doReqSearchPeople(search)
        // One observer per view; later searches reuse it.
        if (!searchLv.hasObservers()) {
            // Bound to the view's lifecycle, so the observer is dropped when the view is
            // destroyed, and the next view attaches a fresh one.
            searchLv.observe(viewLifecycleOwner, Observer {
                if (it.isNullOrEmpty()) {
                    // A null or empty result clears the list and shows the rv_empyt layout
                    // instead.
                    mAdapter.setList(null)
                    mAdapter.setEmptyView(R.layout.rv_empyt)
                    return@Observer
                }
                handlerCheckData(it)
            })
        }
    }

    private fun handlerCheckData(searchLst: List<SearchMultiEntity>) {
        // Chairman and reviewer modes mark the person chosen in the activity's bottom list;
        // otherwise the shared selection is marked.
        val chosen: Collection<Teacher> =
            if (contactActivity?.isChooseChairMan == true || contactActivity?.isReviewer == true) {
                // filterNotNull drops null slots of the bottom list. With no host or no adapter
                // the chosen set is empty, so nobody is checked.
                contactActivity?.chooseLstAdapter?.data?.filterNotNull() ?: emptyList()
            } else {
                ContactSelectData.selectData
            }
        // Checks are set on the new list before setList, so it is first drawn already marked.
        syncChecks(chosen, searchLst)
        updateHeadCheck(searchLst)
        mAdapter.setList(searchLst)
    }

    // Each person's check comes from membership in chosen, which uses equals; entities without a
    // teacher are skipped.
    private fun syncChecks(chosen: Collection<Teacher>, lst: List<SearchMultiEntity> = mAdapter.data) {
        lst.forEach { entity ->
            entity.teacher?.let { it.isCheck = chosen.contains(it) }
        }
    }

    /**
     * A department header is checked when every person listed under it is chosen.
     */
    private fun updateHeadCheck(lst: List<SearchMultiEntity> = mAdapter.data) {
        // One pass: each header collects the people after it, up to the next header. E.g. [A, p1
        // checked, p2 unchecked, B, p3 checked] checks B and leaves A unchecked. A header with
        // nobody under it counts as checked, and people before the first header affect no header.
        var header: SearchMultiEntity? = null
        var allChecked = true
        for (entity in lst) {
            if (entity.itemType == SearchMultiEntity.HEADER_TYPE) {
                // The previous group is closed when a new header starts.
                header?.subDept?.isCheck = allChecked
                header = entity
                allChecked = true
            } else if (entity.teacher?.isCheck != true) {
                allChecked = false
            }
        }
        // The last group has no header after it, so it is closed here; for an empty list header is
        // null and nothing changes.
        header?.subDept?.isCheck = allChecked
    }
}
