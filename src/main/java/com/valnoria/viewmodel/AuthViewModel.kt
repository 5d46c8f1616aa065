/*
 * Fetches auth info for a platform, stores it in the shared Auth object and hands the response to
 * observers through one reused event.
 */
package com.valnoria.viewmodel

import androidx.lifecycle.viewModelScope
import com.valnoria.base.BaseViewModel
import com.valnoria.entity.Auth
import com.valnoria.entity.AuthInfoBean
import com.valnoria.entity.BaseResp
import com.valnoria.repository.AuthRepo
import kotlinx.coroutines.launch

class AuthViewModel : BaseViewModel() {
    private val repo = AuthRepo()
    private val authLV = SingleLiveEvent<BaseResp<AuthInfoBean>>()
    fun getAuthInfo(platform: String):SingleLiveEvent<BaseResp<AuthInfoBean>> {
        viewModelScope.launch {
            val resp = repo.getAuthInfo(platform)
            // Auth fields are set even when resp is null, which clears them; the event is posted
            // only for a non-null response.
            Auth.auth = resp?.data
            Auth.huawei = resp?.data?.huawei
            Auth.tencent = resp?.data?.tencent
            resp?.let { authLV.postValue(it) }
        }
        return authLV
    }
}
