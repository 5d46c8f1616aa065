/*
 * Turns request exceptions into feedback for the user: handleException logs the message, then
 * picks a branch by exception type or HTTP status. Most branches build an AppException whose ERROR
 * constructor shows a toast, and the object is neither thrown nor returned. HTTP 401 instead opens
 * LoginActivity and clears the activity stack through MyApplication.
 */
package com.valnoria.network

import android.system.ErrnoException
import android.widget.Toast
import com.google.gson.JsonSyntaxException
import com.orhanobut.logger.Logger
import com.valnoria.base.MyApplication
import com.valnoria.view.start.LoginActivity
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import org.jetbrains.anko.startActivity
import retrofit2.HttpException

object ErrorManager {
    fun handleException(exception: Exception) {
        Logger.d(exception.message)
        when (exception) {
            is HttpException -> { //HTTP错误
                if (exception.code() == 401) {
                    try {
                        // Skipping this when login is already the current screen avoids opening it
                        // twice, and any failure while switching screens is printed and swallowed.
                        if (MyApplication.getCurActivity() !is LoginActivity) {
                            MyApplication.getCurActivity()?.startActivity<LoginActivity>()

                            MyApplication.getCurActivity()?.finish()

                            MyApplication.removeAllActivity()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (exception.code() == 404) {
                    Toast.makeText(MyApplication.appContext, "服务器地址错误-404", Toast.LENGTH_SHORT)
                        .show()
                } else if (exception.code() == 500) {
                    Toast.makeText(MyApplication.appContext, "服务异常,稍候重试!", Toast.LENGTH_SHORT).show()
                } else {
                    // Any other status, for example 403, shows the network-error toast.
                    AppException(ERROR.NETWORK_ERROR)
                }
            }
            is SocketTimeoutException -> { //连接超时
                AppException(ERROR.TIMEOUT_ERROR)
            }
            is ConnectException -> { //网络出错
                AppException(ERROR.NETWORK_ERROR)
            }
            is UnknownHostException -> { //超时
                AppException(ERROR.TIMEOUT_ERROR)
            }
            is NoRouteToHostException -> {  //IP异常
                AppException(ERROR.IP_ERROR)
            }
            is SSLException -> { //证书出错
                AppException(ERROR.SSL_ERROR)
            }
            is ErrnoException -> {  //网络出错
                AppException(ERROR.NETWORK_ERROR)
            }

            is TokenException -> { //token出错
                AppException(ERROR.TOKEN_ERROR)
            }
            is JsonSyntaxException -> {
                AppException(ERROR.JSON_ERROR) //数据异常
            }
            is ServerMsgError -> {
                AppException(1010, exception.message)
            }
            is IOException -> {
                Logger.d("取消请求")
            }
            else -> {
                AppException(ERROR.UNKNOWN)
            }
        }
    }

    class AppException : Exception {
        var errorMsg: String
        var errCode: Int

        /**
         * Only stores the values and shows no toast, and a null message becomes the default retry
         * text.
         */
        constructor(errCode: Int, error: String?) : super(error) {
            this.errorMsg = error ?: "请求失败，请稍后再试"
            this.errCode = errCode
        }

        constructor(error: ERROR) : super() {
            errCode = error.getKey()
            errorMsg = error.getValue()
            // Constructing the object is enough to show the toast, even when the instance is
            // discarded.
            Toast.makeText(MyApplication.appContext, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Not an Exception: its initializer shows msg as a toast only for status 1 or 3, and a null
     * msg appears as the text null.
     */
    class StatusException(status: Int, msg: String?) {
        init {
            when (status) {
                1 -> {
                    Toast.makeText(MyApplication.appContext, msg.toString(), Toast.LENGTH_SHORT).show()
                }
                3 -> {
                    Toast.makeText(MyApplication.appContext, msg.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

}
