/*
 * Lets the user pick Teacher entries in a contact fragment, shows the picks in a bottom sheet list
 * and returns them to the caller under RESULT_ATTEND. onInit reads the incoming list and the mode
 * flags from the intent, builds the sheet's adapter and then shows the fragment. Selection changes
 * arrive through SelectAttendObservable, which calls update to refresh the list, its count label
 * and the sheet's peek height. The chairman and reviewer modes show a list of their own, while the
 * default mode mirrors the shared ContactSelectData.selectData. The observer is added in onInit
 * and removed in onDestroy.
 */
package com.valnoria.view.contact

import android.os.Bundle
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.valnoria.R
import com.valnoria.adapter.ChoosePeopleAdapter
import com.valnoria.base.BaseActivity
import com.valnoria.constants.RESULT_ATTEND
import com.valnoria.entity.Teacher
import com.valnoria.utils.getDp
import com.valnoria.view.contact.observable.SelectAttendObservable
import kotlinx.android.synthetic.main.activity_contact.*
import java.util.Observable
import java.util.Observer

/**
 * Upper limit on the number of people that can be selected.
 */
const val totalPeople = 500

class ContactActivity : BaseActivity(), Observer {
    override val layoutId = R.layout.activity_contact
    override val titleName: String by lazy {
        getString(R.string.bottom_contact)
    }

    /**
     * In chairman and reviewer mode this list seeds the adapter; the default mode reads
     * ContactSelectData.selectData instead.
     */
    private var choosePeopleLst: ArrayList<Teacher> = arrayListOf()

    var chooseLstAdapter: ChoosePeopleAdapter? = null

    /**
     * Index in mFragments of the fragment now shown; with one fragment it stays 0.
     */
    private var mLastFgIndex = 0

    private var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null

    /**
     * update uses collapsedHeight when the adapter list is empty and expandHeight otherwise;
     * collapsedBottomPeek also sets collapsedHeight.
     */
    private val collapsedHeight = getDp(20)
    private val expandHeight = getDp(90)
    /**
     * Read from the intent; where both are true, the chairman branch wins in initBottomDialog and
     * update.
     */
    var isChooseChairMan = false
    var isReviewer = false
    private val contactFragment = ContactFragment()
    private val mFragments: List<Fragment> by lazy {
        listOf(contactFragment)
    }
    var ownEntity: Teacher? = null

    override fun onInit(savedInstanceState: Bundle?) {

        SelectAttendObservable.addAttendObserver(this)

        // If both extras are present, only "attendFragmentLst" is used, and only that list goes to
        // ContactSelectData and is searched for the own entry.
        val serializableFgAttend = intent.getSerializableExtra("attendFragmentLst")
        val serializableFgAttendLst = intent.getSerializableExtra("attendLst")

        if (serializableFgAttend != null) {
            choosePeopleLst = serializableFgAttend as ArrayList<Teacher>
            ContactSelectData.addAllData(choosePeopleLst)
            if (choosePeopleLst.isNotEmpty()) {
                // Stays null when no entry has isOwn set.
                ownEntity = choosePeopleLst.firstOrNull { it.isOwn }
            }
        } else if (serializableFgAttendLst != null) {
            choosePeopleLst = serializableFgAttendLst as ArrayList<Teacher>
        }
        isChooseChairMan = intent.getBooleanExtra("isChairMan", false)
        isReviewer = intent.getBooleanExtra("isReviewer", false)
        bottomSheetBehavior = BottomSheetBehavior.from(scrollBottom)
        initBottomDialog()
        switchFragment()
    }

    /**
     * Any index other than 0 is out of range for the one-element mFragments.
     */
    private fun switchFragment(index: Int = 0) {
        val beginTransaction = supportFragmentManager.beginTransaction()
        val fragment = mFragments[index]
        val lastFragment = mFragments[mLastFgIndex]
        mLastFgIndex = index
        // Hide runs before show, so on the first call, where index and mLastFgIndex are both 0,
        // the same fragment still ends up visible. Replace drops a fragment restored after
        // recreation.
        beginTransaction.hide(lastFragment)
        if (!fragment.isAdded) {
            beginTransaction.replace(R.id.fmlAct, fragment)
        }
        beginTransaction.show(fragment)
        beginTransaction.commit()
    }

    private fun initBottomDialog() {
        // The chairman and reviewer branches build the same adapter; toMutableList gives the
        // adapter a new list, so setList calls do not change choosePeopleLst or selectData.
        chooseLstAdapter = if (isChooseChairMan) {
            ChoosePeopleAdapter(
                R.layout.adapter_choose_people,
                choosePeopleLst.toMutableList()
            )
        } else if (isReviewer) {
            ChoosePeopleAdapter(
                R.layout.adapter_choose_people,
                choosePeopleLst.toMutableList()
            )
        } else {
            ChoosePeopleAdapter(
                R.layout.adapter_choose_people,
                ContactSelectData.selectData.toMutableList()
            )
        }
        rvChoosePeople.adapter = chooseLstAdapter

        // The result goes back in the activity's own launch intent; chairman mode also uses the
        // "resultAttend" key.
        btnAddAttend.setOnClickListener {
            if (isReviewer) {
                intent.putExtra(
                    "resultReviewer",
                    chooseLstAdapter?.data as ArrayList<Teacher>
                )
            } else {
                intent.putExtra(
                    "resultAttend",
                    chooseLstAdapter?.data as ArrayList<Teacher>
                )
            }
            setResult(RESULT_ATTEND, intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the sheet is collapsed again each time the screen returns.
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Sets only the peek height; the sheet's state is left as it is.
     */
    fun collapsedBottomPeek() {
        bottomSheetBehavior?.peekHeight = collapsedHeight
    }

    override fun onBackPressed() {

        if (contactFragment.isVisible) {

            // Back first pops the child back stack inside contactFragment; the activity is left
            // only when that stack is empty.
            if (contactFragment.childFragmentManager.backStackEntryCount > 0) {
                contactFragment.childFragmentManager.popBackStack()
            } else {

                // Restore the selection kept by the leader list before leaving
                val fragments = contactFragment.childFragmentManager.fragments

                for (fragment in fragments) {
                    // If several LeaderContactFragment instances hold a non-null copy, the last
                    // one in the list wins.
                    if (fragment is LeaderContactFragment) {
                        val tempContactSelectData = fragment.tempContactSelectData
                        if (tempContactSelectData != null) {
                            ContactSelectData.selectData = tempContactSelectData
                        }
                    }
                }
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * In default mode the pushed list is only a trigger: the adapter and label are rebuilt from
     * ContactSelectData.selectData, so three selected people make the label show the add string
     * followed by "：3人".
     */
    @Suppress("UNCHECKED_CAST")
    override fun update(o: Observable?, arg: Any?) {

        if (arg is List<*>) {

            // Lists of other types leave the adapter and label unchanged, but the peek height below
            // is still recomputed from the current adapter data.
            if (arg.isEmpty() || arg[0] is Teacher) {
                // An empty list passes the check above, so setList clears the adapter and the peek
                // height falls to collapsedHeight.
                arg as MutableList<Teacher>

                if (isChooseChairMan) {
                    chooseLstAdapter?.setList(arg)
                    tv_add.text =
                        getString(R.string.chair_man) + "：" + chooseLstAdapter?.data?.size + "人"
                } else if (isReviewer) {
                    chooseLstAdapter?.setList(arg)
                    tv_add.text =
                        getString(R.string.reviewer) + "：" + chooseLstAdapter?.data?.size + "人"
                } else {
                    chooseLstAdapter?.setList(ContactSelectData.selectData)
                    tv_add.text =
                        getString(R.string.add) + "：" + ContactSelectData.selectData.size + "人"
                }
            }
        }
        // Shrink the bottom sheet when nothing is selected
        if (chooseLstAdapter?.data?.size == 0) {
            bottomSheetBehavior?.peekHeight = collapsedHeight
        } else {
            bottomSheetBehavior?.peekHeight = expandHeight
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the observer stops SelectAttendObservable from calling update on this destroyed
        // activity.
        SelectAttendObservable.removeObserver(this)
    }
}
