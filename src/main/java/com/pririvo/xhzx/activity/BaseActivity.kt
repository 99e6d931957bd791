/*
 * Base screen whose onCreate sets the layout, creates a main-looper handler and a JavaScript
 * bridge given that handler, and only then calls initView and initData. Messages posted to the
 * handler, chosen by their what code, push values into the page: a payment result, test scripts,
 * step counts, distance, movement type, app version, coordinates or a navigation call. Most cases
 * act only while isFront reports true, which follows resume and is cleared on pause, stop and
 * destroy. Step counts come from MMKV under a per-day key, and distance is derived from the
 * difference against a stored baseline.
 */
package com.pririvo.xhzx.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pririvo.xhzx.MyApp
import com.pririvo.xhzx.common.Constant
import com.pririvo.xhzx.js.H5JavaScriptObject
import com.pririvo.xhzx.util.AlipayUtils
import com.pririvo.xhzx.util.AppUtils
import com.pririvo.xhzx.util.PayResult
import com.mob.adsdk.BWebView
import com.mob.adsdk.WebFragment
import com.tencent.mmkv.MMKV
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * Page that gets the payment success URL and the scripts for codes 101 and 102; while null,
     * those cases do nothing.
     */
    @JvmField
    protected var bWebView: BWebView? = null
    /**
     * Codes 103, 104, 105, 107, 108 and 109 assert this non-null when the screen is in front, so
     * any subclass that can receive them must set it.
     */
    @JvmField
    protected var fragment: WebFragment? = null
    lateinit var mActivity: Activity
    lateinit var mContext: Context
    protected var isResume = false
    lateinit var handler: UIHandler
    lateinit var javaScriptObject: H5JavaScriptObject
    protected abstract fun initLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun initData(savedInstanceState: Bundle?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initLayoutId())
        mActivity = this
        mContext = this
        // The handler must exist before the bridge, which takes it, and both exist before initView
        // and initData so subclasses can use them there.
        handler = UIHandler(WeakReference(this))
        javaScriptObject = H5JavaScriptObject(mActivity, handler)
        initView()
        initData(savedInstanceState)
    }

    /**
     * Does nothing once the weakly held activity is gone; as an inner class it reads the enclosing
     * activity's mContext for code 107.
     */
    open inner class UIHandler(private val mWeakRef: WeakReference<BaseActivity>) : Handler(
        Looper.getMainLooper()
    ) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mWeakRef.get()
            if (activity != null) {
                when (msg.what) {
                    AlipayUtils.SDK_PAY_FLAG -> {
                        val result = PayResult(msg.obj as Map<String?, String?>)
                        val resultStatus = result.resultStatus
                        // Only status "9000" loads the success page, in a screen that has one;
                        // every other status is ignored.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            activity.bWebView?.loadUrl(Constant.URL_PAY_SUCCESS)
                        }
                    }
                    // Runs a fixed test script and toasts whatever string the page returns.
                    101 -> {
                        if (activity.bWebView != null) {
                            activity.runOnUiThread {
                                activity.bWebView!!.evaluateJavascript(
                                    "javascript:test('测试6')"
                                ) { s -> ToastUtils.showShort(s) }
                            }
                        }
                    }
                    102 -> {
                        // The string form of msg.obj is placed as is between single quotes in the
                        // script.
                        if (activity.bWebView != null) activity.bWebView!!.evaluateJavascript(
                            "javascript:androidToJS('" + msg.obj + "')"
                        ) { }
                    }
                    103 -> if (activity.isFront()) {
                        val todayStr = SimpleDateFormat("yyyy/MM/dd").format(
                            Date()
                        ) + "_step"
                        // Key is today's date as yyyy/MM/dd plus _step; a key never written
                        // decodes as 0.
                        val curNum = MMKV.defaultMMKV().decodeInt(todayStr)
                        activity.fragment!!.e
                            .loadUrl("javascript:getRunNum('" + curNum + "')")
                        MyApp.unRegisterListener() //执行完任务，注销监听
                    }
                    104 -> if (activity.isFront()) { //首先开启监听
                        if (!MyApp.isRegisterSensor()) {
                            LogUtils.d("MyApp", "跑步任务注册监听")
                            MyApp.registerListener()
                        }
                        // Baseline subtracted from today's count, so distance covers only steps
                        // taken since it was stored.
                        val oldNum = MMKV.defaultMMKV().decodeInt("StepTaskNum")
                        val todayStr = SimpleDateFormat("yyyy/MM/dd").format(
                            Date()
                        ) + "_step"
                        val curNum = MMKV.defaultMMKV().decodeInt(todayStr)
                        // Example: curNum 5000 and oldNum 2000 give 3000 steps, and 3000 * 0.7 /
                        // 1000 sends "2.1".
                        val distance = countTotalKM(curNum - oldNum)
                        LogUtils.d("Base_APP_STEP_NUM_TASK_公里数：" + curNum + "-" + oldNum + "=" + distance)
                        activity.fragment!!.e
                            .loadUrl("javascript:getDistance('" + distance + "')")
                        activity.fragment!!.e
                            .loadUrl("javascript:getRunNum('" + curNum + "')")

                        //判断type,type=0执行完任务，注销监听
                        if (msg.data.getInt("type") == 0) {
                            // With the baseline at 0, later reports count all of today's steps.
                            MMKV.defaultMMKV().encode("StepTaskNum", 0) //重置计步
                            LogUtils.d("MyApp", "跑步任务注销监听")
                            MyApp.unRegisterListener()
                        }
                    }
                    105 -> if (activity.isFront()) {
                        val type = msg.data.getInt("type")
                        activity.fragment!!.e
                            .loadUrl("javascript:isMove('" + type + "')")
                    }
                    107 -> if (activity.isFront()) {
                        activity.fragment!!.e
                            .loadUrl("javascript:getVersion('" + AppUtils.getVersionName(mContext) + "')")
                    }
                    108 -> if (activity.isFront()) {
                        // Bundle.getDouble returns 0.0 for a missing key, so a message without
                        // coordinates sends "0.0,0.0".
                        val longitude = msg.data.getDouble("longitude")
                        val latitude = msg.data.getDouble("latitude")
                        activity.fragment!!.e
                            .loadUrl("javascript:getTude('" + longitude + "," + latitude + "')")
                    }
                    109 -> if (activity.isFront()) {
                        activity.fragment!!.e
                            .loadUrl("javascript:toUrl()")
                    }
                }
            }
        }
    }

    /**
     * Counts 0.7 metre per step, rounded to at most two decimals; zero or negative counts give
     * "0". Example: 1234 steps give 0.8638, shown as "0.86".
     */
    open fun countTotalKM(steps: Int): String {
        return if (steps <= 0) "0" else DecimalFormat("#.##").format(steps * 0.7 / 1000)
    }

    /**
     * isResume is the flag isFront reports, and pause, stop and destroy all clear it, so the
     * guarded handler cases skip a screen that is not in front.
     */
    override fun onResume() {
        super.onResume()
        isResume = true
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    override fun onStop() {
        super.onStop()
        isResume = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isResume = false
    }

    open fun isFront(): Boolean = isResume
}
