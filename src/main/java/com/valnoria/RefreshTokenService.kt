package com.valnoria

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.valnoria.base.MyApplication
import com.valnoria.network.ErrorManager
import com.valnoria.network.RetrofitHelp
import java.util.Timer
import kotlin.concurrent.timer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RefreshTokenService : Service() {

    private var timer: Timer?=null

    override fun onBind(intent: Intent): IBinder {
        return Binder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Calls tokenVerify every 5 seconds, the first call 5 seconds after start. Each tick hands
        // the network call to its own coroutine, so the timer thread does not block on it. A repeated
        // start cancels the previous timer first.
        timer?.cancel()
        timer = timer(period = 5000L, initialDelay = 5000L){
            GlobalScope.launch {
                try {
                    val service = RetrofitHelp.create()
                    service.tokenVerify()
                }catch (e: java.lang.Exception){
                    // A failing call goes to ErrorManager on the current activity's UI thread, where
                    // its toasts can show, and ends only this coroutine; the next tick still runs.
                    MyApplication.getCurActivity()?.runOnUiThread { ErrorManager.handleException(e) }
                    cancel()
                }

            }
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the periodic checks, whose timer thread would otherwise outlive the service.
        timer?.cancel()
        stopSelf()
    }

}
