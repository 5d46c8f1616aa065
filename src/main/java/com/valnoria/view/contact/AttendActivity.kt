/*
 * Shows the meeting attendees taken from ContactSelectData.selectData, lets the user remove rows
 * or add more through ContactActivity, and returns the final list. attendLst, the adapter rows and
 * the count label are kept in step, and each removal or returned pick rewrites the label.
 * Confirming writes the rows into the result intent and back into ContactSelectData. For Huawei or
 * Tencent meetings it also passes the comma-joined selection to sendMsg in a GlobalScope
 * coroutine, then finishes. Back restores the selectData set that was current when the screen
 * opened.
 */
package com.valnoria.view.contact

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.valnoria.R
import com.valnoria.adapter.AttendAdapter
import com.valnoria.base.BaseActivity
import com.valnoria.constants.PlatformEnum
import com.valnoria.entity.Teacher
import com.valnoria.network.ErrorManager
import com.valnoria.network.RetrofitHelp
import com.valnoria.network.XjdApiService
import com.valnoria.utils.commaSplitList
import com.valnoria.view.huawei.custom.DemoUtil
import com.valnoria.view.huawei.util.HuaweiData
import com.valnoria.view.widgets.DonButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AttendActivity : BaseActivity() {
    // 参会人员列表
    private var attendLst = arrayListOf<Teacher>()
    /**
     * Read lazily from the launching intent; a missing extra counts as false.
     */
    private val isHuaweiContact by lazy {
        intent.getBooleanExtra("huawei_contact",false)
    }
    private val isTencentContact by lazy {
        intent.getBooleanExtra("tencent_contact",false)
    }
    override val layoutId: Int = R.layout.activity_attend

    override val titleName: String = ""
    private lateinit var ownEntity: Teacher
    /**
     * Holds the selectData set reference taken at the end of onInit, for onBackPressed to put
     * back.
     */
    private lateinit var tempSelectData:LinkedHashSet<Teacher>
    override fun onInit(savedInstanceState: Bundle?) {
        initToolbar() // 初始化工具条

        // 确定添加
        findViewById<DonButton>(R.id.btnAttendConfirm).setOnClickListener {
            // Adds the list to this activity's own launch intent, so the caller gets its original
            // extras plus attendLstResult.
            intent.putExtra("attendLstResult",attendLst)
            setResult(RESULT_OK,intent)
            // Refills selectData in place from the adapter rows, so removals made on this screen
            // carry over and the mobile string below is built from them.
            ContactSelectData.selectData.clear()
            ContactSelectData.addAllData(attendAdapter.data)
            if(isHuaweiContact) {
                val data = HuaweiData()
                data.buildAttendeeByThirdUserId(attendAdapter.data as ArrayList<Teacher>)
                val confID = DemoUtil.confId
                if(!confID.isNullOrEmpty()){
                    // With one entry or none, no message is sent.
                    if(ContactSelectData.selectData.size>1) {
                        val mobileStr =
                            commaSplitList(ContactSelectData.selectData)
                        // GlobalScope is not tied to this activity, so the request keeps running
                        // after finish() below.
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                val apiService =
                                    RetrofitHelp.create()
                                apiService.sendMsg(confID, mobileStr, PlatformEnum.HUAWEI.toString())
                            } catch (e: Exception) {
                                ErrorManager.handleException(e)
                            }
                        }
                    }
                }
                // Runs whether or not the request was launched; the coroutine already holds its
                // own mobileStr.
                ContactSelectData.clearData()
            }
            if(isTencentContact){
                // With a null or empty meeting id nothing is sent, though the data is still
                // cleared.
                val meetingId = intent.getStringExtra("tencentMeetingId")
                val mobileStr =
                    commaSplitList(ContactSelectData.selectData)
                if(!meetingId.isNullOrEmpty()){
                     if(ContactSelectData.selectData.size>1) {
                        GlobalScope.launch(Dispatchers.Main) {
                            try {
                                val apiService =
                                    RetrofitHelp.create()
                                apiService.sendMsg(meetingId!!, mobileStr,PlatformEnum.TENCENT.toString())
                            } catch (e: Exception) {
                                ErrorManager.handleException(e)
                            }
                        }
                    }
                }
                ContactSelectData.clearData()
            }
            finish()
        }

        // 初始化参会人员列表 选择数据
        val contactLst = ContactSelectData.selectData.toMutableList()
        // With one entry, attendLst keeps its own list object holding it. Otherwise it takes the
        // fresh copy, which the cast accepts because toMutableList returns an ArrayList.
        if(contactLst.size==1){
            val own = ContactSelectData.selectData.first()
            attendLst.clear()
            attendLst.add(own)
        }else{
            attendLst = contactLst as ArrayList<Teacher>
        }
        // first() throws if selectData is empty, so this screen needs at least one entry on entry.
        ownEntity = ContactSelectData.selectData.first()
        // Html.fromHtml colours the count, e.g. three entries give "…: 3/500人" with 3 in blue.
        val countStr =
            "${getString(R.string.add)}:<font color='#3594E8'> ${ContactSelectData.selectData.size}</font>/500人"
        findViewById<TextView>(R.id.attendTvCount).apply {
            text = Html.fromHtml(countStr)
        }
        initRecycler()
        tempSelectData = ContactSelectData.selectData
    }

    private lateinit var attendAdapter: AttendAdapter
    private fun initRecycler() {
        // A failure here is swallowed, and the listener setup below then meets an uninitialised
        // attendAdapter.
        try {
            // Shares attendLst, so removed rows leave what add and confirm hand on.
            attendAdapter = AttendAdapter(attendLst)
            findViewById<RecyclerView>(R.id.rvAttend).apply {
                adapter = attendAdapter
            }
        } catch (e: Exception) {
        }
        // 删除操作
        attendAdapter.setOnItemChildClickListener { adapter, _, position ->
            adapter.removeAt(position)
            // Uses the adapter count after removal, e.g. 4 rows minus one shows 3.
            val countStr =
                "${getString(R.string.add)}:<font color='#3594E8'> ${adapter.itemCount}</font>/500人"

            findViewById<TextView>(R.id.attendTvCount).apply {
                text = Html.fromHtml(countStr)
            }
        }
    }

    private fun initToolbar() {
        //将Toolbar绑定Activity
        val toolbar = findViewById<Toolbar>(R.id.attendToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        //菜单事件监听
        findViewById<Toolbar>(R.id.attendToolbar).let {
            // Returns true for every item, so any toolbar menu click counts as handled.
            it.setOnMenuItemClickListener {
                if (it.itemId == R.id.actionAdd) {
                    val intent =
                        Intent(this@AttendActivity, ContactActivity::class.java)
                    // Passes the current rows so ContactActivity can start from them.
                    intent.putExtra(
                        "attendFragmentLst",
                        attendLst
                    )
                    // The launcher is assigned in the first onStart, so a click before then does
                    // nothing.
                    activityResultLauncher?.launch(intent)
                }
                true
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.attend_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes directly; unlike onBackPressed it leaves
        // ContactSelectData.selectData as it is.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super has begun finishing, restoring the set reference captured in onInit.
        ContactSelectData.selectData = tempSelectData
    }
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null

    override fun onStart() {
        super.onStart()
        // Registered on the first start only; the registration lasts until onDestroy.
        if (activityResultLauncher == null) activityResultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.data?.getSerializableExtra("resultAttend") != null) {
                    try {
                        val resultData =
                            result.data?.getSerializableExtra("resultAttend") as ArrayList<Teacher>
                        attendAdapter.setList(resultData)
                        attendLst = resultData
                        val countStr =
                            "${getString(R.string.add)}:<font color='#3594E8'> ${resultData.size}</font>/500人"
                        findViewById<TextView>(R.id.attendTvCount).apply {
                            text = Html.fromHtml(countStr)
                        }
                        // Re-reads adapter.data so attendLst is the list the adapter actually
                        // holds, whatever setList did with resultData, and later removals stay in
                        // step.
                        attendLst = attendAdapter.data as ArrayList<Teacher>
                    } catch (e: Exception) {
                    }
                }
            }
    }


    override fun onDestroy() {
        super.onDestroy()
        activityResultLauncher?.unregister()
    }
}
