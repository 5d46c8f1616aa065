/*
 * Fetches contact organisation data, department people, search results and top contacts through
 * ContactRep and hands each result to the UI as a SingleLiveEvent. Every request method launches a
 * coroutine in viewModelScope and returns its event object at once, so callers observe it and the
 * value arrives later. All but doReqTopContacts show the loading indicator before the call and
 * cancel it after the value is set. The people list depends on shared state: its department header
 * is looked up in the last value of the second-level contact event, so doReqTwoContact should have
 * delivered before doReqContactPeople runs.
 */
package com.valnoria.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.valnoria.adapter.ContactThreeMultiEntity
import com.valnoria.adapter.SearchMultiEntity
import com.valnoria.base.BaseViewModel
import com.valnoria.entity.BaseResp
import com.valnoria.entity.ContactResp
import com.valnoria.entity.SearchData
import com.valnoria.entity.SubDept
import com.valnoria.entity.Teacher
import com.valnoria.network.DataResult
import com.valnoria.network.LoadingHelper
import com.valnoria.repository.ContactRep

import kotlinx.coroutines.launch

class ContactViewModel :BaseViewModel(){

    private val contactRep = ContactRep()

    /**
     * Each event object lives as long as the ViewModel, and repeated calls return the same one, so
     * an observer attached once sees every later result.
     */
    private val contactOneLiveData = SingleLiveEvent<BaseResp<ContactResp>>()
    private val contactTwoLiveData = SingleLiveEvent<BaseResp<ContactResp>>()
    private val contactPeopleLiveData = SingleLiveEvent<List<ContactThreeMultiEntity>>()
    private val searchLv = SingleLiveEvent<List<SearchMultiEntity>>()

    /**
     * Public, unlike the other events, so the UI can also observe it without calling
     * doReqTopContacts.
     */
    val topContactLv = SingleLiveEvent<DataResult<List<Teacher>>>()

    fun doReqContact(orgName: String = "") : LiveData<BaseResp<ContactResp>>{
        LoadingHelper.createLoading()
        viewModelScope.launch {
            val contactResp = contactRep.doReqContactOrg(orgName)
            contactOneLiveData.value = contactResp
            LoadingHelper.cancelLoading()
        }
        return contactOneLiveData
    }

    /**
     * Same request as doReqContact but stored separately; convertPeopleData reads this event's
     * current value to find the header for the current department.
     */
    fun doReqTwoContact(orgName: String = "") : SingleLiveEvent<BaseResp<ContactResp>>{
        LoadingHelper.createLoading()
        viewModelScope.launch {
            val contactResp = contactRep.doReqContactOrg(orgName)
            contactTwoLiveData.value = contactResp
            LoadingHelper.cancelLoading()
        }
        return contactTwoLiveData
    }

    fun doReqContactPeople(code: String) : SingleLiveEvent<List<ContactThreeMultiEntity>>{
        LoadingHelper.createLoading()
        viewModelScope.launch {
            val contactResp = contactRep.doReqContactPeople(code)
            // A people list is built only when the response has no sub-departments; otherwise
            // the people observer gets null.
            if( contactResp?.data?.subDeptList.isNullOrEmpty() ) {
                contactPeopleLiveData.value = convertPeopleData(contactResp?.data)
            }else{
                contactPeopleLiveData.value = null
            }
            LoadingHelper.cancelLoading()
        }
        return contactPeopleLiveData
    }

    fun doReqSearchPeople( strSearch:String ) : SingleLiveEvent<List<SearchMultiEntity>> {
        LoadingHelper.createLoading()
        viewModelScope.launch {
            val search = contactRep.doReqSearchPeople(strSearch)
            if (search?.data.isNullOrEmpty()){
                searchLv.value = null
            } else {
                searchLv.value = convertSearchPeopleData(search?.data!!)
            }
            LoadingHelper.cancelLoading()
        }
        return searchLv
    }

    fun doReqTopContacts() : SingleLiveEvent<DataResult<List<Teacher>>>{
        viewModelScope.launch {
            // No loading indicator is shown for this request.
            topContactLv.value = contactRep.doReqTopContacts() as DataResult<List<Teacher>>
        }
        return topContactLv
    }

    private fun convertPeopleData(data: ContactResp?) : List<ContactThreeMultiEntity>{
        val teacherList = data?.teacherList
        val contactData = mutableListOf<ContactThreeMultiEntity>()

        // Adds a header for every sub-department in the last second-level response whose code
        // equals currentDeptCode; with no such response or no match, the list starts directly with
        // teachers.
        contactTwoLiveData.value?.data?.subDeptList?.forEach{
            if (it.code == data?.currentDeptCode) {
                val header = ContactThreeMultiEntity()
                header.subDept = it
                header.itemType = ContactThreeMultiEntity.HEADER_TYPE
                contactData.add(header)
            }
        }

        if (teacherList != null) {
            teacherList.forEach{
                val item = ContactThreeMultiEntity()
                item.teacher = it
                item.itemType = ContactThreeMultiEntity.CONTENT_TYPE
                contactData.add(item)
            }
        }

        return contactData
    }

    /**
     * Flattens grouped results into one list: each department becomes a header with an empty code
     * followed by its teachers, so groups of 2 and 1 teachers give 5 entries.
     */
    private fun convertSearchPeopleData(data: List<SearchData>): MutableList<SearchMultiEntity> {
        val contactData = mutableListOf<SearchMultiEntity>()

        data.forEach {
            val header = SearchMultiEntity()
            header.subDept = SubDept("", it.deptName)
            contactData.add(header)

            it.list.forEach {
                val item = SearchMultiEntity()
                item.itemType = SearchMultiEntity.CONTENT_TYPE
                item.teacher = it
                contactData.add(item)
            }
        }
        return contactData
    }
}
