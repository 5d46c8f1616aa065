/*
 * Shows one department's people as a list whose row 0 is a header, and lets the user check them in
 * one of three modes set by the host ContactActivity: single-choice chairman, single-choice
 * reviewer, or multi-select. onInit sets up the list, then doReqData observes the view model, and
 * handlerCheckData marks people already chosen before handing the rows to the adapter. A tap flips
 * isCheck on the row's shared Teacher object. updateHeadCheckSingle or updateHeadCheck then
 * recomputes the header checkbox and pushes the chosen people through SelectAttendObservable.
 * Multi-select changes also go into ContactSelectData, whose selectData size is held against
 * totalPeople.
 */
package com.valnoria.view.contact

import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.R
import com.valnoria.adapter.ContactThreeAdapter
import com.valnoria.adapter.ContactThreeMultiEntity
import com.valnoria.base.BaseFragment
import com.valnoria.entity.Teacher
import com.valnoria.utils.rvDivider
import com.valnoria.view.contact.observable.SelectAttendObservable
import com.valnoria.viewmodel.ContactViewModel
import com.valnoria.viewmodel.ViewModelProviders
import kotlinx.android.synthetic.main.contact_lst.*

/**联系人第三层*/
class ContactThreeFragment: BaseFragment() {
    // Only set in doReqData, so reading it earlier throws because it is lateinit.
    private lateinit var mViewModel: ContactViewModel
    // Starts with no data; handlerCheckData replaces its rows through setList.
    private val mAdapter = ContactThreeAdapter(null)
    // Stays null when the host is not a ContactActivity. Then both single-choice checks read
    // false, taps fall through to the multi-select path, and no peek is collapsed.
    private var contactActivity: ContactActivity? = null
    // The person picked in chairman mode; updateHeadCheckSingle reports it.
    private var lastCheckTeacher: Teacher? = null
    // The person picked in reviewer mode, used the same way as lastCheckTeacher.
    private var lastReviewer: Teacher? = null
    override fun getLayoutId(): Int = R.layout.contact_lst

    override fun onInit(savedInstanceState: Bundle?) {
        if (host is ContactActivity) {
            contactActivity = host as ContactActivity
        }
        // The adapter and click handling are attached before doReqData starts, so rows delivered
        // by its observer land in a wired list.
        initAdapter()
        doReqData()
    }

    private fun initAdapter() {
        rvContact.addItemDecoration(rvContact.rvDivider)
        rvContact.adapter = mAdapter
        // Tells RecyclerView that adapter changes do not alter its own size.
        rvContact.setHasFixedSize(true)

        rvContact.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only the start of a drag calls collapsedBottomPeek; idle and settling states do
                // nothing.
                when(newState){
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        contactActivity?.collapsedBottomPeek()
                    }
                }
            }
        })
        mAdapter.setOnItemClickListener { adapter, view, position ->
            run et@ {
                // position indexes adapter.data, which holds no header views; that is why
                // headerLayoutCount is added later to get an adapter position.
                val entity = adapter.data[position] as ContactThreeMultiEntity
                //主持人
                if (contactActivity?.isChooseChairMan == true) {
                    // In single-choice mode the header (select-all) row is refused with a toast.
                    if (entity.itemType == ContactThreeMultiEntity.HEADER_TYPE) {
                        val str = getString(R.string.no_allow_multibox)
                        val toast = Toast.makeText(requireActivity(), str, Toast.LENGTH_SHORT)
                        toast.show()
                        return@et
                    }

                    // Single choice: with nothing chosen yet, every row is cleared and only the
                    // tapped one is toggled. Otherwise the first chosen entry is unchecked first.
                    // Setting isCheck changes the shared Teacher objects, not copies.
                    if (contactActivity?.chooseLstAdapter?.data?.size == 0) {
                        lastCheckTeacher = entity.teacher
                        lastCheckTeacher?.isCheck = false
                        mAdapter.data.forEach {
                            it.teacher?.isCheck = false
                        }
                        entity.teacher?.isCheck = !entity.teacher?.isCheck!!

                        lastCheckTeacher = entity.teacher
                        mAdapter.notifyDataSetChanged()
                        updateHeadCheckSingle()
                        return@et
                    }
                    // When the activity already holds a choice, its first entry is unchecked even
                    // if that Teacher is not among this list's rows.
                    lastCheckTeacher = contactActivity?.chooseLstAdapter?.data?.get(0)
                    lastCheckTeacher?.isCheck = false
                    mAdapter.data.forEach {
                        it.teacher?.isCheck = false
                    }
                    // Every row was just cleared, so this toggle always sets true; tapping the
                    // chosen person again keeps them chosen.
                    entity.teacher?.isCheck = !entity.teacher?.isCheck!!
                    lastCheckTeacher = entity.teacher

                    mAdapter.notifyDataSetChanged()
                    updateHeadCheckSingle()
                    return@et
                }

                //审阅人
                if (contactActivity?.isReviewer == true) {
                    if (entity.itemType == ContactThreeMultiEntity.HEADER_TYPE) {
                        val str = getString(R.string.no_allow_multibox)
                        val toast = Toast.makeText(requireActivity(), str, Toast.LENGTH_SHORT)
                        toast.show()
                        return@et
                    }
                    // Reviewer mode follows the chairman path but keeps its choice in
                    // lastReviewer.
                    if (contactActivity?.chooseLstAdapter?.data?.size == 0) {
                        lastReviewer?.isCheck = false
                        mAdapter.data.forEach {
                            it.teacher?.isCheck = false
                        }
                        entity.teacher?.isCheck = !entity.teacher?.isCheck!!

                        lastReviewer = entity.teacher
                        mAdapter.notifyDataSetChanged()
                        updateHeadCheckSingle()
                        return@et
                    }
                    lastReviewer = contactActivity?.chooseLstAdapter?.data?.get(0)
                    lastReviewer?.isCheck = false
                    mAdapter.data.forEach {
                        it.teacher?.isCheck = false
                    }
                    entity.teacher?.isCheck = !entity.teacher?.isCheck!!
                    lastReviewer = entity.teacher

                    mAdapter.notifyDataSetChanged()
                    updateHeadCheckSingle()
                    return@et
                }

                //全选
                if (entity.itemType == ContactThreeMultiEntity.HEADER_TYPE) {
                    var checkData = adapter.data as List<ContactThreeMultiEntity>
                    // Only checking needs the capacity test; unchecking goes over the full list,
                    // header included.
                    if (entity.subDept?.isCheck == false) {
                        val freeCount = totalPeople - ContactSelectData.selectData.size
                        // The header row is not counted, so a list whose people exactly fill the
                        // free slots is accepted.
                        if (freeCount < checkData.size - 1) {
                            val toast = Toast.makeText(
                                requireActivity(),
                                getString(R.string.tip_over_max_people),
                                Toast.LENGTH_SHORT
                            )
                            toast.show()
                            return@et
                        }
                        // Skips the header at index 0 and selects the remaining rows. With 480
                        // already selected, freeCount is 20: a list of 21 rows (header plus 20)
                        // passes and 20 are checked, while a list of 22 rows is refused by the
                        // check above.
                        checkData = checkData.subList(1, checkData.size).take(freeCount)
                    }

                    // The new state is the opposite of the header's current state.
                    val checkState = !entity.subDept?.isCheck!!
                    checkData.forEach {
                        // The chairman and the own person keep their state, so clearing the whole
                        // list leaves them as they were.
                        if(it.teacher != ContactSelectData.charManTeacher
                            && it.teacher != ContactSelectData.ownTeacher) {
                            it.teacher?.isCheck = checkState
                        }

                    }
                    mAdapter.notifyDataSetChanged()
                    // Passes every affected Teacher so ContactSelectData gains or loses them as a
                    // group.
                    updateHeadCheck(selectLst = checkData.mapNotNull { it.teacher }, isCheck = checkState)
                    return@et
                }

                //主持人不给取消选中
                if (entity.teacher == ContactSelectData.ownTeacher) {
                    return@et
                }

                if(entity.teacher == ContactSelectData.charManTeacher) {
                    return@et
                }

                // Converts the data index to an adapter position by adding the count of header
                // views.
                val adapterPosition = position + mAdapter.headerLayoutCount
                if (entity.teacher == ContactSelectData.ownTeacher && entity.teacher == ContactSelectData.charManTeacher) {
                    mAdapter.notifyItemChanged(adapterPosition)
                    updateHeadCheck(check = entity.teacher, isCheck = entity.teacher?.isCheck)
                    return@et
                }

                //选满不可再复选
                if (entity.teacher?.isCheck == false) {
                    val freeCount = totalPeople - ContactSelectData.selectData.size
                    if (freeCount <= 0) {
                        val toast = Toast.makeText(
                            requireActivity(),
                            getString(R.string.tip_max_people),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        return@et
                    }
                    entity.teacher?.isCheck = !entity.teacher?.isCheck!!
                } else {
                    entity.teacher?.isCheck = !entity.teacher?.isCheck!!
                }

                // Only the tapped row is redrawn here; updateHeadCheck refreshes the header.
                mAdapter.notifyItemRangeChanged(adapterPosition, 1)

                updateHeadCheck(check = entity.teacher, isCheck = entity.teacher?.isCheck)
            }
        }
    }

    /**
     * 选择要求主持人/报告由谁查看 只需要全局更新
     * */
    private fun updateHeadCheckSingle() {
        // Holds at most one Teacher. The header is therefore checked only when the list has
        // exactly one person row besides the header.
        val selectLst = arrayListOf<Teacher>()
        if(lastCheckTeacher != null && contactActivity != null && contactActivity?.isChooseChairMan == true){
            selectLst.add(lastCheckTeacher ?: contactActivity?.ownEntity!!)
        }else if(lastReviewer != null && contactActivity != null && contactActivity?.isReviewer == true){
            selectLst.add(lastReviewer ?: contactActivity?.ownEntity!!)
        }
        // With 2 rows (header plus one person) and one choice, the header is checked; with 5 rows
        // it never is.
        mAdapter.data[0].subDept?.isCheck = selectLst.size == mAdapter.data.size - 1
        mAdapter.notifyItemChanged(0)
        // Sends only the single choice and leaves ContactSelectData untouched.
        SelectAttendObservable.attendNotify(selectLst)
    }

    /**
     * 更新三级层头部选择状态
     * 1.与已选择列表比较顶部选中状态
     * 2.头部复选对子项数据改变选中
     * 3.子项复选对头部选中
     */
    private fun updateHeadCheck(
        check: Teacher? = null,
        selectLst: List<Teacher>? = null,
        isCheck: Boolean?
    ) {
        // Collects every checked content row, with the own person moved to the front.
        var newLst = arrayListOf<Teacher>()
        var subOwn: Teacher? = null
        var subChat: Teacher? = null
        val data = mAdapter.data
        data.forEach {
            if(it.itemType == ContactThreeMultiEntity.CONTENT_TYPE){
                if (it.teacher?.isCheck!!) {
                    if (it.teacher == ContactSelectData.ownTeacher) {
                        // Marks the own Teacher as isOwn each time it is found checked.
                        it.teacher?.isOwn = true
                        subOwn = it.teacher
                        newLst.add(0, it.teacher!!)
                    } else if (it.teacher == ContactSelectData.charManTeacher) {
                        subChat = it.teacher
                        newLst.add(it.teacher!!)
                    } else {
                        newLst.add(it.teacher!!)
                    }
                }
            }
        }

        // Row 0 is the header, which handlerCheckData sets up. It is checked when every content
        // row is checked.
        data[0].subDept?.isCheck = newLst.size == data.size - 1
        mAdapter.notifyItemChanged(0)

        // Checking adds the tapped Teacher or the header's group to the shared selection.
        if(isCheck == true){
            if(check != null){
                ContactSelectData.addData(check)
            }

            if(selectLst != null) {
                ContactSelectData.addAllData(selectLst)
            }
        }else {
            // On uncheck, a copy of the group drops the own person and the chairman, so they stay
            // in ContactSelectData. If the header unchecks 10 rows including the own person, 9 are
            // removed.
            var tmpSelectLst = selectLst?.toMutableList()
            if(tmpSelectLst != null && tmpSelectLst!!.contains(subOwn)){
                tmpSelectLst!!.remove(subOwn)
            }

            if(tmpSelectLst != null && tmpSelectLst!!.contains(subChat))
                tmpSelectLst!!.remove(subChat)

            if(check != null) {
                ContactSelectData.removeData(check)
            }

            if(tmpSelectLst != null) {
                ContactSelectData.removeAllData(tmpSelectLst!!)
            }
        }
        // Broadcasts a copy of the whole shared selection, not just this list's part.
        SelectAttendObservable.attendNotify(ContactSelectData.selectData.toMutableList())
    }

    fun doReqData() {
        // The view model comes from the parent fragment; requireParentFragment throws if this
        // fragment is not nested.
        mViewModel = ViewModelProviders.of(requireParentFragment()).get(ContactViewModel::class.java)
        // A missing depName argument makes the request use an empty name.
        val depName = arguments?.getString("depName")
        mViewModel.doReqContactPeople(depName ?: "").observe(this, Observer {
            // On a null or empty result only the empty view is set, and the adapter's rows stay
            // unchanged.
            if (it.isNullOrEmpty()) {
                mAdapter.setEmptyView(R.layout.rv_empyt)
                return@Observer
            }
            handlerCheckData(it)
        })
    }

    private fun handlerCheckData(peopleLst: List<ContactThreeMultiEntity>) {
        val selectLst = arrayListOf<Teacher>()
        // Chairman mode preselects from the activity's chosen list. Every other mode, reviewer
        // included, preselects from ContactSelectData.
        if (contactActivity != null && contactActivity?.isChooseChairMan == true) {
            contactActivity?.chooseLstAdapter?.data?.apply {
                for(tech in this){
                    for (entity in peopleLst) {
                        // Rows match by Teacher equality, and the row's own Teacher object is then
                        // marked.
                        if (tech == entity.teacher) {
                            entity.teacher?.isCheck = true
                            selectLst.add(entity.teacher!!)
                        }
                    }
                }
            }
        } else {
            ContactSelectData.selectData.apply {
                this.forEach {
                    for (entity in peopleLst) {
                        if (it == entity.teacher) {
                            entity.teacher?.isCheck = true
                            if(entity.teacher != null) {
                                selectLst.add(entity.teacher!!)
                            }
                        }
                    }
                }
            }
        }

        if (peopleLst.isNotEmpty()) {
            // The header is checked when the matches equal the rows minus the header. For example,
            // 6 rows (header plus 5) with 5 matches gives true.
            val isAllChildrenChecked = selectLst.size == peopleLst.size-1
            peopleLst[0].subDept?.isCheck = isAllChildrenChecked
        }

        // Replaces the adapter's rows with the marked list.
        mAdapter.setList(peopleLst)
    }

}
