/*
 * Runs the splash flow: initData asks the server for app-check data, and only a response with code
 * 1 and non-null data goes on. If no consent is stored and the data's alert is "1", a privacy
 * dialog must be accepted first; otherwise the SDKs are set up and the storage permission is
 * checked at once. Once storage is granted, directly or through a 200 result from
 * PermissionUtilsActivity, a CutTask thread counts down time and start() opens MainActivity with
 * the fetched DownApk. Server and network failures show a toast and finish; a refused permission
 * shows a toast.
 */
package com.pririvo.xhzx.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.SystemClock
import android.widget.LinearLayout
import com.azhon.appupdate.utils.LogUtil
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.pririvo.xhzx.MainActivity
import com.pririvo.xhzx.MyApp
import com.pririvo.xhzx.R
import com.pririvo.xhzx.activity.PermissionUtilsActivity.Companion.PERMISSION_CODE_20011
import com.pririvo.xhzx.activity.PermissionUtilsActivity.Companion.PERMISSION_CODE_20013
import com.pririvo.xhzx.bean.BaseResponse
import com.pririvo.xhzx.bean.DownApk
import com.pririvo.xhzx.dialog.PrivacyProtocolDialog
import com.pririvo.xhzx.http.HttpRequestUtils
import com.pririvo.xhzx.http.RetrofitUtils
import com.pririvo.xhzx.util.SpUtils
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.mob.adsdk.AdConfig
import com.mob.adsdk.AdSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

//启动页
open class SplashActivity : BaseActivity() {
    /**
     * CutTask decrements this on a background thread about once a second, so starting at 2 the
     * handoff comes after roughly two seconds. It is not reset, so a CutTask run after it reaches
     * 0 hands off at once.
     */
    var time = 2 //时间：大于0显示，等于0消失
    /**
     * Set from the code-1 response and stays null before that; start() forwards it to MainActivity
     * as the "DownApk" extra.
     */
    var data: DownApk? = null

    //检查更新
    private fun checkAppUpdate() {
        HttpRequestUtils.getAppCheck(this, object : Observer<BaseResponse<DownApk>> {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(response: BaseResponse<DownApk>) {
                // Only code 1 goes on to the protocol dialog or the permission step; other codes
                // show the server's message and finish.
                if (response.code == 1) {
                    data = response.data
                    data?.let { bean ->
                        val protocol = SpUtils.getBoolean("protocol") as Boolean
                        // The dialog appears only when consent is not stored and the server sends
                        // alert "1"; any other alert value skips it even on a first launch.
                        if (!protocol && "1" == bean.alert) {
                            //展示协议对话
                            val regUrl = bean.regUrl
                            val priUrl = bean.priUrl
                            val titles = bean.alertMsg
                            val dialog =
                                PrivacyProtocolDialog.newInstance(regUrl, priUrl, titles)
                            dialog.show(fragmentManager, "title")
                            // Accepting stores the protocol flag so later launches skip the
                            // dialog; SDK setup and the permission check wait until this click.
                            dialog.setMyOnClickListener {
                                SpUtils.put("protocol", true)
                                dialog.dismiss()
                                initUMeng()
                                startPermission()//检查授权
                            }
                        } else {
                            initUMeng() //初始化
                            startPermission()//检查授权
                        }
                    } ?: run {
                        // Code 1 with null data is handled like a failure: toast the server
                        // message and close.
                        ToastUtils.showShort(response.msg)
                        finish()
                    }
                } else {
                    ToastUtils.showShort(response.msg)
                    finish()
                }
            }

            override fun onError(e: Throwable) {
                LogUtil.d("onError", "请求-失败" + e.message)
                // A network or parsing error shows a generic message instead of the server text
                // and closes the splash.
                ToastUtils.showShort("请求失败，请检查网络")
                finish()
            }

            override fun onComplete() {}
        })
    }

    //检查存储权限
    private fun startPermission() {
        // Only MANAGE_EXTERNAL_STORAGE is checked here, but code 20011 in PermissionUtilsActivity
        // also requests READ_PHONE_STATE, so its 200 result needs both.
        if (XXPermissions.isGranted(this, Permission.MANAGE_EXTERNAL_STORAGE)) {
            //有存储权限
            Thread(CutTask()).start()
        } else {
            val intent = Intent(this, PermissionUtilsActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("code", PermissionUtilsActivity.PERMISSION_CODE_20011)
            intent.putExtras(bundle)
            // One constant serves as the extra that picks the explanation and as the request code
            // that onActivityResult matches.
            startActivityForResult(intent, PERMISSION_CODE_20011)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PERMISSION_CODE_20011) {
            // Only 200 goes on to CutTask; 300 and 400 just show a toast, and other codes, such as
            // 10000 from the cancel button, match no branch.
            when (resultCode) {
                200 -> {
                    //允许
                    Thread(CutTask()).start()
                }
                300 -> {
                    //拒绝
                    ToastUtils.showShort("拒绝授权存储权限，功能无法使用")
                }
                400 -> {
                    //禁止拒绝
                    ToastUtils.showShort("已永久拒绝授权存储权限，请去手机设置页-应用管理-华蜜-打开存储权限")
                }
            }
        } else if (requestCode == PERMISSION_CODE_20013) {
            // Results for the calendar code: a grant needs no follow-up here, and the refusals
            // only toast.
            when (resultCode) {
                200 -> {
                    //允许
                }
                300 -> {
                    //拒绝
                    ToastUtils.showShort("拒绝授权日历权限，功能无法使用")
                }
                400 -> {
                    //禁止拒绝
                    ToastUtils.showShort("已永久拒绝授权日历权限，请去手机设置页-应用管理-华蜜-打开日历权限")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Reads the platform's own results: every entry must be PERMISSION_GRANTED, and an empty
        // grantResults array leaves isOK true and proceeds.
        if (requestCode == PERMISSION_CODE_20011) {
            var isOK = true
            for (value in grantResults) {
                if (value != PackageManager.PERMISSION_GRANTED) {
                    isOK = false
                    break
                }
            }
            if (isOK) {
                Thread(CutTask()).start()
            } else {
                ToastUtils.showShort("请开启存储权限，否则关功能无法使用")
            }
        } else if (requestCode == PERMISSION_CODE_20013) {

        }
    }

    private fun initAd() {
        //广告容器
        val container: LinearLayout = findViewById(R.id.linearlayout)
        // Loads the "s1" splash ad into the linearlayout container with a 5000 timeout. Closing
        // the ad goes straight to start(), while a load error falls back to the CutTask countdown.
        AdSdk.getInstance().loadSplashAd(this, "s1", container, 5000,
            object : AdSdk.SplashAdListener {
                override fun onAdLoad(adPlaceId: String) {
                    //广告加载成功
                }

                override fun onAdShow(adPlaceId: String) {
                    //广告展示成功
                }

                override fun onAdClick(adPlaceId: String) {
                    //广告被点击
                }

                override fun onAdDismiss(adPlaceId: String) {
                    //广告消失
                    start(data)
                }

                //广告加载失败
                override fun onError(adPlaceId: String, code: Int, message: String) {
                    Thread(CutTask()).start()
                }
            })
    }

    /**
     * Sets up the ad SDK, the analytics and share configuration, then the utility library and its
     * log switch. RetrofitUtils.IS_DEBUG picks both the analytics channel label and whether logs
     * print. It runs only after consent is settled, just before the permission check.
     */
    private fun initUMeng() {
        //初始化广告
        AdSdk.getInstance().init(
            MyApp.getInstance(),
            AdConfig.Builder().appId("YOUR_MOB_AD_APP_ID").debug(false).build(), null
        )
        //初始化友盟
        UMConfigure.init(
            MyApp.getInstance(), "YOUR_UMENG_APP_KEY",
            if (RetrofitUtils.IS_DEBUG) "测试" else getAppMetaData(),
            UMConfigure.DEVICE_TYPE_PHONE, ""
        )
        //微信平台配置
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "")
        //MobClick.PAGE_MODE为MANUAL手动模式，SDK不自动收集Activity信息，AUTO为自动收集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(false)
        //设置收集数据
        UMConfigure.setProcessEvent(false)
        Utils.init(MyApp.getInstance())
        //设置Log开关
        LogUtils.getConfig().setLogSwitch(RetrofitUtils.IS_DEBUG)
    }

    //启动下个界面
    private fun start(downApk: DownApk?) {
        // downApk may be null and is passed on as is; finish() removes the splash so back does not
        // return to it.
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("DownApk", downApk)
        startActivity(intent)
        finish()
    }

    //渠道名称，当前为空
    private fun getAppMetaData(): String {
        return ""
    }


    /**
     * Being an inner class, it reads and decrements the activity's time and data. It sleeps off
     * the main thread, then posts start() through runOnUiThread, because starting an activity is
     * done on the UI thread.
     */
    inner class CutTask : Runnable {
        override fun run() {
            while (time > 0) {
                SystemClock.sleep(999)
                time--
            }
            runOnUiThread { start(data) }
        }
    }

    override fun initLayoutId() = R.layout.activity_splash

    override fun initView() {
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The whole splash sequence starts here; each later step runs from the update-check
        // callback.
        checkAppUpdate()
    }

}
