/*
 * Process-wide setup and an activity registry. attachBaseContext runs first and handles WemeetSDK
 * attachment, the refresh header, MultiDex and Tinker. onCreate then publishes appContext and
 * starts Bugly, WebView and X5, SpUtils, the logger, lifecycle tracking and the Huawei meeting
 * SDK. The lifecycle callbacks keep activityStack in first-seen order, and the companion's
 * getCurActivity and removeAllActivity read that stack.
 */
package com.valnoria.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.multidex.MultiDex
import com.huawei.cloudlink.openapi.HWMSdk
import com.huawei.cloudlink.openapi.OpenSDKConfig
import com.huawei.hwmconf.presentation.dependency.menu.IConfMenu
import com.huawei.hwmconf.presentation.dependency.menu.v2.OnMenuItemClickListener
import com.huawei.hwmconf.sdk.model.conf.entity.ConfInfo
import com.huawei.hwmfoundation.depency.ILoggerHandle
import com.huawei.hwmfoundation.utils.FileUtil
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.smtt.sdk.QbSdk
import com.tencent.wemeet.sdk.WemeetSDK
import com.valnoria.R
import com.valnoria.utils.SpUtils
import com.valnoria.view.huawei.custom.CustomAttendHandler
import com.valnoria.view.huawei.custom.CustomShareHandle
import com.valnoria.view.huawei.notify.MeetingBehaviorHandler
import java.util.HashMap
import java.util.Stack

class MyApplication : Application() {

    companion object {
        // 声明一个 全局Application静态变量
        lateinit var appContext: Context

        /**
         * 管理Activity栈
         */
        private val activityStack = Stack<Activity>()

        /**
         * 获取当前最上层的Activity
         */
        fun getCurActivity(): Activity? {
            // Stopped activities stay on the stack unless finishing, so in the background this is
            // the last activity shown.
            if (activityStack.empty()) {
                // Null before the first activity is tracked or after all have been removed.
                return null
            }
            // After A and then B are created, this returns B until B leaves the stack.
            return activityStack.lastElement()
        }

        /**
         * 结束栈中所有Activity
         */
        fun removeAllActivity() {
            // Every activity not yet destroyed is on the stack, stopped ones included.
            for (activity in activityStack) {
                // finish only requests closing. Removal happens later in the stop or destroy
                // callbacks, not inside this loop.
                activity.finish()
            }
        }

        /**
         * 初始化 SmartRefreshLayout
         */
        fun initSmartRefresh() {
            //设置全局的Header构建器
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                //新增设置颜色
                layout.setPrimaryColorsId(R.color.window_bg)
                // Every refresh layout built after this gets a ClassicsHeader whose primary color
                // is window_bg.
                ClassicsHeader(context)
            }
        }

    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        //初始化微会SDK
        WemeetSDK.attachBaseContext(this)
        // Also called in onCreate; the second call just replaces the static creator with an equal
        // one.
        initSmartRefresh()
        // On API levels below 21 this loads the secondary dex files, which the platform does not
        // load by itself there.
        MultiDex.install(base)
        // Tinker is installed here, before onCreate starts Bugly.
        Beta.installTinker()
    }

    override fun onCreate() {
        super.onCreate()
        // appContext is lateinit, so reading it before this assignment throws
        // UninitializedPropertyAccessException.
        appContext = this
        // 参数2：Bugly 上注册的APP ID
        Bugly.init(
            this,
            "YOUR_BUGLY_APP_ID",
            false
        )
        initWebView()
        SpUtils.init()
        initLogger()
        // 注册 Activity 生命周期监听
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)

        // 初始化sdk
        initHuaWei()
        initSmartRefresh()

    }

    /**
     * Activity 生命周期状态的回调
     */
    private val activityLifecycleCallbacks: ActivityLifecycleCallbacks =
        object : ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // contains() keeps each activity on the stack once, so its position reflects when
                // it was first seen.
                if (!activityStack.contains(activity)) {
                    activityStack.add(activity)
                }
            }

            override fun onActivityStarted(activity: Activity) {}

            override fun onActivityResumed(activity: Activity) {
                // Re-checking on resume adds an activity that was created before these callbacks
                // were registered.
                if (!activityStack.contains(activity)) {
                    activityStack.add(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {}

            // Only a finishing activity leaves the stack on stop. Others stay until destroyed, so
            // removeAllActivity still finishes them.
            override fun onActivityStopped(activity: Activity) {
                // A closing activity therefore stops being returned by getCurActivity before its
                // onDestroy arrives.
                if (activity.isFinishing && activityStack.contains(activity)) {
                    activityStack.remove(activity)
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // This catches activities destroyed without finishing, such as on a configuration
                // change. The recreated instance is then added again at the top in
                // onActivityCreated.
                if (activityStack.contains(activity)) {
                    activityStack.remove(activity)
                }
            }
        }

    //todo ## 初始化华为云SDK
    private fun initHuaWei() {
        val application: Application = this
        // One config collects the app id, log path, feedback flag, attendee and share handlers, a
        // menu listener and a notify handler. All of them are attached before HWMSdk.init receives
        // it.
        val config = OpenSDKConfig(application) // Application上下文
            .setAppId("YOUR_HWM_APP_ID") // 应用标识
            .setLoggerHandle(
                object : ILoggerHandle {
                    override fun getLogPath(): String {
                        // The SDK asks for its log directory here. The answer is the app's
                        // external files dir plus /log/meeting/, which is also logged.
                        Logger.d("${FileUtil.getExternalFilesDir(this@MyApplication)}/log/meeting/")
                        // 设置日志存储路径
                        return "${FileUtil.getExternalFilesDir(this@MyApplication)}/log/meeting/"
                    }
                }
            )
            .setNeedFeedback(true) //设置是否需要系统反馈

        config.setAddAttendeesHandle(CustomAttendHandler()) // 设置添加与会者回调
        config.setShareHandle(CustomShareHandle())

        // 设置菜单监听
        config.setOnMenuItemClickListener(object : OnMenuItemClickListener {
            // Only the menu id is logged; confInfo is not used.
            override fun onCustomMenuItemClick(menu: IConfMenu, confInfo: ConfInfo?) {
                // 自定义menu回调
                Logger.d(menu.id.toString())
            }
        })
        //监听会议事件回调
        config.setNotifyHandler(MeetingBehaviorHandler())
        // 初始化HwmSDK
        HWMSdk.init(application, config)

    }

    private fun initLogger() {
        //初始化log
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .tag("xjd-logger")
            .build()
        // addLogAdapter appends to the adapter list, so each call adds another printer.
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))
    }

    /**
     * 初始化WebView
     */
    private fun initWebView() {
        //非主进程时为WebView设置独立的数据目录
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android P and later forbid two processes from sharing one WebView data directory.
            // Any process whose name differs from packageName gets its own suffix.
            val processName: String = getProcessName()
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        // X5 setup runs after the data directory suffix has been decided.
        initX5()
    }

    /**
     * 初始腾讯x5内核
     */
    private fun initX5() {
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // The settings are passed before initX5Environment so the environment starts with them.
        QbSdk.initTbsSettings(map)
        // Both callbacks are empty, so nothing here reacts to the outcome of X5 init.
        QbSdk.initX5Environment(this, object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(b: Boolean) {
            }

            override fun onCoreInitFinished() {
            }
        })
    }


}
