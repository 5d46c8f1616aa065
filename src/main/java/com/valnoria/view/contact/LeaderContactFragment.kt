package com.valnoria.view.contact

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.R
import com.valnoria.adapter.LeaderContactAdapter
import com.valnoria.base.BaseFragment
import com.valnoria.entity.Teacher
import com.valnoria.network.DataResult
import com.valnoria.view.contact.observable.SelectAttendObservable
import com.valnoria.viewmodel.ContactViewModel
import com.valnoria.viewmodel.ViewModelProviders

class LeaderContactFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_leader_contact

    private lateinit var mAdapter: LeaderContactAdapter
    private lateinit var contactViewModel: ContactViewModel
    /**
     * Stays null unless the host activity is a ContactActivity, and every mode check below
     * requires it to be non-null, so any other host always gets the multi-select branch.
     */
    private var contactActivity: ContactActivity? = null
    /**
     * Reviewer mode keeps one selected teacher here, and singleCheck publishes it as the whole
     * selection.
     */
    private var lastReviewer: Teacher?=null
    /**
     * Chairman mode keeps one selected teacher here, and singleCheck reads it the same way as the
     * reviewer.
     */
    private var lastCheckTeacher:Teacher?=null
    /**
     * Set by handlerCheckData in multi-select mode to the shared ContactSelectData.selectData set
     * itself, not a copy.
     */
    var tempContactSelectData : LinkedHashSet<Teacher>? = null

    override fun onInit(savedInstanceState: Bundle?) {
        if (activity is ContactActivity) {
            contactActivity = activity as ContactActivity
        }
        initRv()

        // The click only switches views when the parent is a ContactFragment; under any other
        // parent it does nothing.
        requireView().findViewById<ConstraintLayout>(R.id.cslOrgArc).setOnClickListener {
            parentFragment?.let {
                if(parentFragment is ContactFragment){
                    (parentFragment as ContactFragment).switchFragment()
                }
            }
        }

    }

    private fun initRv() {
        mAdapter = LeaderContactAdapter(null)
        requireView().findViewById<RecyclerView>(R.id.rvLeader).setHasFixedSize(true)

        requireView().findViewById<RecyclerView>(R.id.rvLeader).adapter = mAdapter

        contactViewModel = ViewModelProviders.of(this).get(ContactViewModel::class.java)

        // Picks one of three click behaviours: single chairman, single reviewer, or
        // capacity-limited multi-select. Clicks on the user's own entry are ignored in every mode.
        mAdapter.setOnItemClickListener { adapter, _, position ->
            val element = adapter.getItem(position) as Teacher

            if(element != ContactSelectData.ownTeacher){//自己
                if (contactActivity!=null && contactActivity!!.isChooseChairMan){
                    // In chairman mode a click is ignored while the activity's bottom list is
                    // empty, so a pick only replaces an existing entry.
                    if (contactActivity?.chooseLstAdapter?.data?.size==0)return@setOnItemClickListener

                    lastCheckTeacher = contactActivity?.chooseLstAdapter?.data?.get(0)

                    lastCheckTeacher?.isCheck=false

                    mAdapter.data.forEach { it.isCheck = false }

                    // The forEach above has just cleared this item too, so the toggle always ends
                    // checked and a second click cannot uncheck it.
                    element.isCheck = !element.isCheck

                    lastCheckTeacher = element
                    mAdapter.notifyDataSetChanged()

                    singleCheck()
                }else if (contactActivity!=null && contactActivity!!.isReviewer){
                    // In both reviewer branches the earlier choice is cleared, every row is
                    // unchecked and the clicked row becomes the only checked one. They differ only
                    // in where the previous reviewer is read from.
                    if (contactActivity?.chooseLstAdapter?.data?.size==0){
                        lastReviewer?.isCheck=false

                        mAdapter.data.forEach { it.isCheck = false }

                        element.isCheck = !element.isCheck

                        lastReviewer = element
                        mAdapter.notifyDataSetChanged()
                    }else{
                        // keep only the reviewer already chosen in the bottom list in sync
                        lastReviewer = contactActivity?.chooseLstAdapter?.data?.get(0)

                        lastReviewer?.isCheck=false

                        mAdapter.data.forEach { it.isCheck = false }

                        element.isCheck = !element.isCheck

                        lastReviewer = element
                        mAdapter.notifyDataSetChanged()
                    }
                    singleCheck()
                }else{
                    // Blocks only new checks. For example, with totalPeople 5 and five selected, 5
                    // - 5 = 0 shows the toast, but unchecking an already checked row still goes
                    // through.
                    if (!element.isCheck && totalPeople - ContactSelectData.selectData.size <= 0) {
                        Toast.makeText(
                                requireActivity(),
                                getString(R.string.tip_max_people),
                                Toast.LENGTH_SHORT
                        ).show()
                        return@setOnItemClickListener
                    }
                    element.isCheck = !element.isCheck
                    // Redraws just the clicked row instead of the whole list.
                    mAdapter.notifyItemRangeChanged(position, 1)

                    updateHeadCheck(element, isCheck = element.isCheck)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvLeader).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Starting a drag collapses the activity's bottom peek sheet so it does not cover
                // the list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if (activity is ContactActivity){
                        (activity as ContactActivity).collapsedBottomPeek()
                    }

                }
            }

        })
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the check marks are rebuilt from the current shared selection
        // each time the fragment returns.
        doReqData()
    }

    /**
     * 更新选择头部布局中的状态
     */
    private fun updateHeadCheck(
            ele: Teacher? = null,
            selectLst: List<Teacher>? = null,
            isCheck: Boolean?
    ) {
        val headSelectData = mutableListOf<Teacher>()
        // Keeps the user's own entry only when it is checked in this list, so a bulk uncheck below
        // can spare it.
        var tmpOwnTeacher: Teacher? = null
        mAdapter.data.forEach {
            if (it.isCheck) {
                if (it == ContactSelectData.ownTeacher) {
                    headSelectData.add(index = 0, it)
                    tmpOwnTeacher = it
                } else {
                    headSelectData.add(it)
                }
            }
        }
        mAdapter.notifyItemChanged(0)

        // Only true adds to the shared selection; false or null both remove.
        if (isCheck==true){
            ele?.let { ContactSelectData.addData(it) }
            selectLst?.let { ContactSelectData.addAllData(it) }
        }else{
            val tmpLst: MutableList<Teacher>? = selectLst?.toMutableList()

            // Keeps removeAllData from dropping the user's own entry when a whole list is
            // unchecked.
            if (tmpLst != null && tmpLst.contains(tmpOwnTeacher)) {
                tmpLst.remove(tmpOwnTeacher)
            }
            ele?.let { ContactSelectData.removeData(it) }

            tmpLst?.let { ContactSelectData.removeAllData(it) }
        }

        // Publishes a copy, so observers cannot change the shared set through the list they
        // receive.
        SelectAttendObservable.attendNotify(ContactSelectData.selectData.toMutableList())
    }

    fun doReqData() {
        val cachedResult = contactViewModel.topContactLv.value

        // Reuses the last successful result without a new request. Every item is reset to
        // unchecked first, so marks from an earlier visit do not carry over before
        // handlerCheckData reapplies them.
        if (cachedResult is DataResult.Success) {
            val list = arrayListOf<Teacher>()
            cachedResult.data.forEach {
                it.isCheck = false
                list.add(it)
            }
            handlerCheckData(list)
        } else {
            contactViewModel.doReqTopContacts().observe(this, Observer {
                if (it is DataResult.Success) {
                    handlerCheckData(it.data)
                } else if (it is DataResult.NetTimeOut) {
                    // On timeout the error layout's first child acts as a retry control. Tapping
                    // it hides the control and calls doReqData again.
                    mAdapter.setEmptyView(R.layout.rv_networke_error);

                    mAdapter.emptyLayout?.getChildAt(0)?.visibility = View.VISIBLE
                    mAdapter.emptyLayout?.getChildAt(0)?.setOnClickListener { view ->
                        view.visibility = View.GONE
                        doReqData()
                    }
                } else if (it is DataResult.Empty) {
                    mAdapter.setEmptyView(R.layout.rv_empyt);
                }
            })
        }
    }

    private fun singleCheck(){
        val lst = mutableListOf<Teacher>()

        // Reviewer mode is tested first, so the published list holds at most one teacher, and it
        // is empty when neither mode has a recorded choice.
        if (contactActivity!=null && contactActivity!!.isReviewer && lastReviewer!=null){
            lst.add(lastReviewer!!)
        }else if (contactActivity!=null && contactActivity!!.isChooseChairMan&&lastCheckTeacher!=null){
            lst.add(lastCheckTeacher ?: contactActivity?.ownEntity!!)
        }


        SelectAttendObservable.attendNotify(lst)
    }

    /**
     * Marks rows as checked before the list goes to the adapter. In the single-choice modes only
     * the row equal to the first entry of the bottom list is marked; otherwise every row equal to
     * a shared selection entry is marked.
     */
    fun handlerCheckData(peopleLst: List<Teacher>) {

        if (contactActivity!=null && contactActivity!!.isChooseChairMan){
            if ((contactActivity?.chooseLstAdapter?.data?.size ?: 0) > 0){
                val firstChosen = contactActivity?.chooseLstAdapter?.data?.first()
                peopleLst.forEach {
                    if (firstChosen == it) it.isCheck = true

                }
            }

        }else if (contactActivity!=null && contactActivity!!.isReviewer){
            if ((contactActivity?.chooseLstAdapter?.data?.size ?: 0) > 0){
                val firstChosen = contactActivity?.chooseLstAdapter?.data?.first()
                peopleLst.forEach {
                    if (firstChosen == it) it.isCheck = true

                }
            }
        } else {
            // Compares with ==, so matching relies on Teacher equality, not on object identity.
            // Each selected entry is checked against every row.
            ContactSelectData.selectData.forEach { ele ->
                peopleLst.forEach { teacher ->
                    if (ele == teacher) {
                        teacher.isCheck = true
                    }
                }
            }
            tempContactSelectData = ContactSelectData.selectData
        }

        // Hands the adapter its own mutable copy of the list.
        mAdapter.setList(peopleLst.toMutableList())
    }

}
