/*
 * Exposes native phone features to a page running in a WebView: each method marked
 * @JavascriptInterface can be called from the page's script. Most of them start another app or
 * system screen through an Intent, show a confirm dialog, or store a value. Nothing is returned to
 * the script directly. Results such as location, step-task state and version requests are packed
 * into Message objects and sent to the Handler passed in, and the Handler's owner delivers them.
 * Permission-gated features check the permission first, then show an explanation dialog and repeat
 * the same work in the grant callback. The step task shares the isRun flag and timer between
 * jsOpenStepTask, runTimer and jsIsOpenStepTask, so starting, polling and stopping must all go
 * through these methods.
 */
package com.pririvo.xhzx.js

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.provider.AlarmClock
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.webkit.JavascriptInterface

import androidx.core.app.ActivityCompat

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pririvo.xhzx.MyApp
import com.pririvo.xhzx.activity.WebActivity
import com.pririvo.xhzx.bean.BaseResponse
import com.pririvo.xhzx.bean.DownApk
import com.pririvo.xhzx.http.HttpRequestUtils
import com.pririvo.xhzx.util.AlipayUtils
import com.pririvo.xhzx.util.AppUtils
import com.pririvo.xhzx.util.DownloadManagerUtil
import com.pririvo.xhzx.util.ImageUtil
import com.pririvo.xhzx.util.MapUtil
import com.pririvo.xhzx.util.SelfStartingUtil
import com.pririvo.xhzx.util.SpUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.kyle.calendarprovider.calendar.CalendarEvent
import com.kyle.calendarprovider.calendar.CalendarProviderManager
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * Both constructor arguments are kept in public vars. Every Intent, dialog and system-service
 * lookup uses the activity, and every result meant for the page goes through the handler.
 */
class H5JavaScriptObject(context: Activity, handler: Handler) {
    // 上下文
    var mContxt: Activity = context
    /**
     * Holds the running step-task countdown. It is null whenever no countdown is active, and each
     * stop path cancels it before clearing it.
     */
    private var timer: CountDownTimer? = null
    var mHandler: Handler = handler
    private var bizCode: String? = null
    /**
     * True from the moment runTimer starts a countdown until the countdown finishes or
     * jsOpenStepTask stops it. runTimer refuses to start a second countdown while it is set, and
     * jsIsOpenStepTask reports it to the page as 0 or 1.
     */
    private var isRun = false


    // 分享回调
    private val shareListener: UMShareListener = object : UMShareListener {
        // One listener is shared by every share sheet this object opens. Starting a share shows
        // nothing, and each of the other three outcomes shows its own short toast.
        override fun onStart(share_media: SHARE_MEDIA) {}
        override fun onResult(platform: SHARE_MEDIA) {
            ToastUtils.showShort("分享成功")
        }

        override fun onError(platform: SHARE_MEDIA, t: Throwable) {
            ToastUtils.showShort("分享失败")
        }

        override fun onCancel(platform: SHARE_MEDIA) {
            ToastUtils.showShort("分享取消")
        }
    }

    /**
     * h5打开支付宝
     */
    @JavascriptInterface
    fun jsAlipay(url: String?, certifyId: String?) {
        // Hands the url and certifyId straight to AlipayUtils together with the current activity;
        // no checking is done here.
        AlipayUtils.openAlipay(mContxt, url, certifyId)
    }

    /**
     * h5打开网页页面
     *
     * @param url
     */
    @JavascriptInterface
    fun js_webview_activity(url: String?) {
        // TextUtils.isEmpty is true for both null and an empty string, so either one only shows a
        // toast and opens nothing.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("地址不能为空")
        } else {
            val intent = Intent(mContxt, WebActivity::class.java)
            intent.putExtra("url", url)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * 调用支付宝支付
     */
    @JavascriptInterface
    fun jsPay(orderInfo: String?) {
        // Unlike jsAlipay, this call also gives AlipayUtils the shared mHandler along with the
        // order string.
        AlipayUtils.payV2(mContxt, mHandler, orderInfo)
    }

    /**
     * h5 保存手机号
     *
     * @param phone
     */
    @JavascriptInterface
    fun jsSavePhone(phone: String?) {
        // Stored under the key phone. jsGetStepNumber later reads this same key to decide whether
        // the daily sign-in check is skipped.
        SpUtils.put("phone", phone)
    }

    /**
     * 微信支付
     *
     * @param partnerId
     * @param prepayId
     * @param nonceStr
     * @param timeStamp
     * @param sign
     */
    @JavascriptInterface
    fun jsWXPay(partnerId: String?, prepayId: String?, nonceStr: String?, timeStamp: String?, sign: String?) {
        // A fresh API object is created and registered on each call. The request is built only
        // when the WeChat client is reported as installed, so a missing client only produces a
        // toast.
        val api = WXAPIFactory.createWXAPI(mContxt, "WX_APP_ID_PLACEHOLDER", false)
        api.registerApp("WX_APP_ID_PLACEHOLDER")
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您的设备未安装微信客户端")
        } else {
            val request = PayReq()
            request.appId = "WX_APP_ID_PLACEHOLDER" //你注册后的appid
            request.partnerId = partnerId
            request.prepayId = prepayId
            // The package value is fixed. partnerId, prepayId, nonceStr, timeStamp and sign are
            // copied from the page unchanged and are not checked here.
            request.packageValue = "Sign=WXPay"
            request.nonceStr = nonceStr
            request.timeStamp = timeStamp
            request.sign = sign
            api.sendReq(request)
        }
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    fun jsWXLogin() {
        val api = WXAPIFactory.createWXAPI(mContxt, "WX_APP_ID_PLACEHOLDER", false)
        api.registerApp("WX_APP_ID_PLACEHOLDER")
        if (!api.isWXAppInstalled) {
            ToastUtils.showShort("您的设备未安装微信客户端")
        } else {
            // The request asks for the user-info scope with a constant state string. sendReq only
            // hands the request to the client, and no response is read in this class.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
        }
    }

    /**
     * Script-facing wrapper around openApplet. A JSONException from malformed input is not caught
     * here.
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun jsOpenApplet(appletInfo: String) {
        openApplet(appletInfo)
    }

    /**
     * 打开微信小程序
     *
     * @param appletInfo
     * @throws JSONException
     */
    @Throws(JSONException::class)
    fun openApplet(appletInfo: String) {
        // appletInfo is a JSON object with appletId and an optional path. An empty string only
        // shows a toast, while text that is not JSON makes the JSONObject constructor throw.
        if (!TextUtils.isEmpty(appletInfo)) {
            val jsonObject = JSONObject(appletInfo)
            val api = WXAPIFactory.createWXAPI(mContxt, "WX_APP_ID_PLACEHOLDER")
            val req = WXLaunchMiniProgram.Req()
            // optString returns an empty string when appletId is absent, so a missing id is still
            // sent rather than rejected.
            req.userName = jsonObject.optString("appletId") // 填小程序原始id
            val path = jsonObject.optString("path")
            // path is only set when it is non-empty; otherwise the request keeps its default.
            if (!TextUtils.isEmpty(path)) {
                req.path = path //拉起小程序页面的可带参路径，不填默认拉起小程序首页
            }
            // This request always opens the release build of the mini program.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版 0 正式，1开发，2体验
            api.sendReq(req)
        } else {
            ToastUtils.showShort("小程序参数不能为空")
        }
    }

    /**
     * H5分享
     */
    @JavascriptInterface
    fun jsShare(shareUrl: String?, title: String?, imageUrl: String?, description: String?) {
        // The link card takes its title, thumbnail and description from the page; UMImage loads
        // the thumbnail from imageUrl.
        val web = UMWeb(shareUrl)
        web.title = title
        //标题
        web.setThumb(UMImage(mContxt, imageUrl)) // 缩略图
        web.setDescription(description)
        // The share sheet offers only the two WeChat targets, and shareListener reports the
        // outcome.
        ShareAction(mContxt).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).open()
    }

    /**
     * h5下载
     */
    @JavascriptInterface
    fun js_download(downloadUrl: String?) {
        // Each call builds its own DownloadManagerUtil around the current activity, so calls share
        // no download state in this class.
        val downloadManagerUtil = DownloadManagerUtil(mContxt)
        downloadManagerUtil.download(downloadUrl, "正在下载", null)
    }

    /**
     * h5 关闭页面
     */
    @JavascriptInterface
    fun jsFinishActivity(type: String?) {
        // Finishes the host activity whatever type the page sends.
        mContxt.finish()
    }

    /**
     * h5 系统电池管理设置
     */
    @JavascriptInterface
    fun jsIgnoreBatteryOptimization() {
        // Opens the system dialog for exempting this app from battery optimisation, or only shows
        // a toast if the app is already exempt.
        ignoreBatteryOptimization(mContxt)
    }

    /**
     * h5 应用自启动
     */
    @JavascriptInterface
    fun jsSelfStarting() {
        // Delegates entirely to SelfStartingUtil, which takes no context from this object.
        SelfStartingUtil.openSetting()
    }

    /**
     * 获取app 版本号
     */
    @JavascriptInterface
    fun jsAppVersion() {
        // Sends message 107 with no extra data, so the handler's owner supplies whatever is
        // returned to the page.
        val msg = Message()
        msg.what = 107
        mHandler.sendMessage(msg)
    }

    /**
     * 获取App检查更新信息
     */
    @JavascriptInterface
    fun jsAppInfo() {
        // Starts the network check in getData. Nothing is sent back to the page from here.
        getData()
    }

    /**
     * js手动开启计步
     */
    @JavascriptInterface
    fun jsOpenStep() {
        LogUtils.d("H5JavaScriptObject", "触发签到方法")
        // 存入缓存
        val format = SimpleDateFormat("yyyy/MM/dd")
        // The key is the current day formatted as yyyy/MM/dd followed by _open_step.
        // jsGetStepNumber builds the same key, so both date formats must stay identical or the
        // sign-in will not be found.
        val date = format.format(Date())
        val sdLog = date + "_open_step"
        // Marks today as signed in before any permission check, so the flag stays set even if
        // sensor access is then refused.
        MMKV.defaultMMKV().encode(sdLog, true)
        stepPermissions(0)
    }

    /**
     * 手动关闭计步
     */
    @JavascriptInterface
    fun jsCloseStep() {
        // Stops step counting through MyApp without touching the step-task timer or isRun.
        MyApp.unRegisterListener()
    }

    /**
     * 获取计步
     */
    @JavascriptInterface
    fun jsGetStepNumber() {
        LogUtils.d("H5JavaScriptObject", "触发获取方法")
        //当前日期
        // 设置日期格式
        val format = SimpleDateFormat("yyyy/MM/dd")
        //当前日期
        val dataNow = format.format(Date())
        //取出存储日期
        val kv = MMKV.defaultMMKV()
        // 指定用户手机号下
        if ("13800000000" == SpUtils.getString("phone")) {
            // Taken only for the one fixed phone number saved through jsSavePhone, which skips the
            // daily sign-in check.
            stepPermissions(1)
        } else if (kv.decodeBool("${dataNow}_open_step")) {
            // Otherwise counting starts only when jsOpenStep has set today's flag. decodeBool
            // gives false for a missing key, so a new day falls through to the dialog below.
            stepPermissions(1)
        } else {
            // The dialog cannot be dismissed by tapping outside it. Its confirm action sends
            // message 109, and cancel does nothing.
            XPopup.Builder(mContxt).dismissOnTouchOutside(false)
                    .asConfirm("提示", "当天签到后开始统计步数，达到8000步系统自动发放花粉。您当前未签到，是否跳转任务中心进行签到？", "取消", "去签到", {
                        val msg = Message()
                        msg.what = 109
                        mHandler.sendMessage(msg)
                    }, {}, false)
                    .show()
        }
    }

    /**
     * 跳转app 晒单功能
     */
    @Throws(JSONException::class)
    @JavascriptInterface
    fun js_toAPP(info: String) {
        LogUtils.d("H5JavaScriptObject", "商品信息：$info")
        // info is a JSON object with url, type and, for type jd, id. An unknown type, or a
        // platform app that is not installed, leaves url unchanged, so the original link is opened
        // instead.
        val jsonObject = JSONObject(info)
        var url = jsonObject.optString("url")
        val type = jsonObject.optString("type")
        //获取哪个平台j
        if ("jd" == type) {
            // For type jd the product url is replaced by the app's own scheme link carrying the id
            // field, which is inserted without encoding.
            if (MapUtil.isInstalled(mContxt, "com.jingdong.app.mall")) {
                url = "openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22" + jsonObject.optString(
                        "id") + "%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D"
            }
        } else if ("tb" == type) {
            if (MapUtil.isInstalled(mContxt, "com.taobao.taobao")) {
                if (url.startsWith("https")) {
                    val substring = url.substring(5, url.length)
                    url = "taobao$substring"
                } else if (url.startsWith("http")) {
                    val substring = url.substring(4, url.length)
                    url = "taobao$substring"
                }
            }
        } else if ("pdd" == type) {
            if (MapUtil.isInstalled(mContxt, "com.xunmeng.pinduoduo")) {
                // The app link is rebuilt from the url's goods_id and pid query parameters.
                // getUrlParam returns null for a missing parameter, and string concatenation
                // writes that as the text null.
                url = ("pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id="
                        + getUrlParam(url, "goods_id") + "&pid=" + getUrlParam(url, "pid"))
            }
        }
        // Every branch ends here, so the same view Intent opens either the rewritten app link or
        // the original url.
        openSystemWeb(url)
    }

    /**
     * Uses ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK. Any exception, such as no app being able to
     * handle the scheme, is caught and only printed, so the page gets no signal.
     */
    private fun openSystemWeb(url: String) {
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mContxt.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts step counting when the sensor group is granted; otherwise it explains the need and
     * requests the group. In both success paths MyApp.registerListener runs before message 103 is
     * posted, with a 200 ms delay here and 100 ms after a fresh grant.
     */
    fun stepPermissions(type: Int) {
        if (XXPermissions.isGranted(mContxt, Permission.Group.SENSORS)) {
            LogUtils.d("H5JavaScriptObject", "用户已同意计步权限")
            // 开启计步服务
            MyApp.registerListener()
            val msg = Message()
            msg.what = 103
            mHandler.sendMessageDelayed(msg, 200)
        } else {
            LogUtils.d("H5JavaScriptObject", "用户未授权计步权限")
            // The request is made only after the user accepts the explanation dialog; declining it
            // does nothing further.
            XPopup.Builder(mContxt).dismissOnTouchOutside(false)
                    .asConfirm("授权权限说明", "获取运动步数需要进行运动数据授权", "拒绝", "同意", {
                        XXPermissions.with(mContxt).permission(Permission.Group.SENSORS)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(permissions: List<String>, all: Boolean) {
                                        // all is false when only part of the sensor group was
                                        // granted, and then counting is not started.
                                        if (all) {
                                            LogUtils.d("H5JavaScriptObject", "用户授权计步权限")
                                            LogUtils.d("MyApp", "步数获取注册监听")
                                            // 开启计步服务
                                            MyApp.registerListener()
                                            val msg = Message()
                                            msg.what = 103
                                            mHandler.sendMessageDelayed(msg, 100)
                                        } else {
                                            LogUtils.d("H5JavaScriptObject", "用户拒绝授权计步权限")
                                        }
                                    }

                                    override fun onDenied(permissions: List<String>, never: Boolean) {
                                        // Only a permanent denial gets a toast pointing to the app
                                        // settings; an ordinary denial is silent.
                                        if (never) {
                                            LogUtils.d("H5JavaScriptObject", "用户永久禁止授权计步权限")
                                            ToastUtils.showShort("已永久禁止获取运动健康步数权限，请手动去应用设置里开启权限")
                                        }
                                    }
                                })
                    }, {}, false).show()
        }
    }

    /**
     * h5保存 token
     */
    @JavascriptInterface
    fun jsSaveToken(token: String) {
        // Kept under the key hm_token, separate from the phone number key.
        SpUtils.put("hm_token", token)
    }

    /**
     * 保存h5 图片到相册
     *
     * @param url
     */
    @JavascriptInterface
    fun saveImageGallery(url: String) {
        // 保存到相册
        saveImageToGallery(url)
    }

    /**
     * 获取手机经纬度
     */
    @JavascriptInterface
    fun jsLonLat() {
        // Goes through the GPS check first. Coordinates reach the page later, as message 108 from
        // setLon.
        getLon()
    }

    /**
     * 地图导航H5
     *
     * @param dname
     */
    @JavascriptInterface
    fun jsGaoDeMap(dname: String) {
        LogUtils.d("H5JavaScriptObject", "导航信息：$dname")
        // dname is parsed only after the user picks a map, so malformed JSON throws inside the
        // list callback rather than here. Each choice checks its app's package. An installed app
        // gets a navigation Intent built from the lat, lng and address fields; otherwise
        // downloadMap offers a download page.
        XPopup.Builder(mContxt).isDarkTheme(false).hasShadowBg(true).isDestroyOnDismiss(true)
                .asBottomList("请选择地图", arrayOf("高德地图", "百度地图", "腾讯地图"), { position: Int, text: String? ->
                    val jsonObject = JSONObject(dname)
                    val intent: Intent
                    // The choice is matched by label text, so the labels in the array and these
                    // comparisons must stay identical.
                    if ("高德地图" == text) {
                        // 高德地图
                        if (MapUtil.isInstalled(mContxt, "com.autonavi.minimap")) {
                            intent = Intent()
                            // address is sent as the sourceApplication value, lat and lon go as
                            // separate parameters, and dev is 0. setPackage limits the Intent to
                            // that one app.
                            val sb = StringBuffer("androidamap://navi")
                                    .append("?sourceApplication=")
                                    .append(jsonObject.optString("address"))
                                    .append("&lat=")
                                    .append(jsonObject.optString("lat"))
                                    .append("&lon=")
                                    .append(jsonObject.optString("lng"))
                                    .append("&dev=0")
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.setPackage("com.autonavi.minimap")
                            intent.data = Uri.parse(sb.toString())
                            mContxt.startActivity(intent)
                        } else {
                            downloadMap("高德地图未下载，是否去下载高德地图？", "https://mobile.amap.com/")
                        }
                    } else if ("百度地图" == text) {
                        // 百度地图
                        if (MapUtil.isInstalled(mContxt, "com.baidu.BaiduMap")) {
                            intent = Intent()
                            // Latitude and longitude are joined as lat,lng in a single location
                            // parameter and declared as gcj02 coordinates. Unlike the first
                            // branch, no package is set on this Intent.
                            val sb = StringBuffer("baidumap://map/navi")
                                    .append("?coord_type=gcj02")
                                    .append("&location=")
                                    .append(jsonObject.optString("lat") + "," + jsonObject.optString("lng"))
                                    .append("&src=")
                                    .append("com.baidu.BaiduMap")
                            intent.data = Uri.parse(sb.toString())
                            mContxt.startActivity(intent)
                        } else {
                            downloadMap("百度地图未下载，是否去下载百度地图？", "https://mobile.baidu.com/item?pid=1895482625")
                        }
                    } else if ("腾讯地图" == text) {
                        // 腾讯地图
                        if (MapUtil.isInstalled(mContxt, "com.tencent.map")) {
                            // Plans a driving route with tocoord as lat,lng and the address as the
                            // destination name; the address is appended without encoding.
                            val sb = StringBuffer("qqmap://map/routeplan?type=drive")
                                    .append("&tocoord=")
                                    .append(jsonObject.optString("lat"))
                                    .append(",")
                                    .append(jsonObject.optString("lng"))
                                    .append("&to=" + jsonObject.optString("address"))
                            intent = Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()))
                            mContxt.startActivity(intent)
                        } else {
                            downloadMap("腾讯地图未下载，是否去下载腾讯地图？", "https://a.app.qq.com/o/simple.jsp?pkgname=com.tencent.map")
                        }
                    }
                })
                .show()
    }

    /**
     * Shows a confirm dialog with the given text. Confirming opens url with ACTION_VIEW, which
     * normally goes to a browser, and cancel does nothing.
     */
    private fun downloadMap(text: String, url: String) {
        XPopup.Builder(mContxt).dismissOnTouchOutside(false)
                .asConfirm("提示", text, "取消", "去下载",
                        {
                            val intent = Intent()
                            intent.data = Uri.parse(url)
                            intent.action = Intent.ACTION_VIEW
                            mContxt.startActivity(intent) //启动浏览器
                        }, {}, false)
                .show()
    }

    /**
     * Collects the names of all packages the PackageManager returns and checks whether packageName
     * is among them. The methods above use MapUtil.isInstalled for this check instead.
     */
    fun isAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager
        val pinfo = packageManager.getInstalledPackages(0)
        val pName: MutableList<String> = ArrayList()
        for (i in pinfo.indices) {
            pName.add(pinfo[i].packageName)
        }
        return pName.contains(packageName)
    }

    /**
     * Only forwards to checkGpsIsOpen, with the hint to show when GPS is off.
     */
    private fun getLon() {
        //开启GPS定位
        checkGpsIsOpen(mContxt, "需要打开GPS才能获取定位信息")
    }

    /**
     * android 自带闹钟功能
     */
    @JavascriptInterface
    fun jsAlarm(type: Int, title: String, hour: Int, minute: Int) {
        // Only type 1 does anything: it creates an alarm at hour and minute labelled with title.
        // Other types are logged and ignored.
        LogUtils.d("H5JavaScriptObject", "闹钟参数：type=$type" + "title:" + title)
        // 创建闹钟
        if (type == 1) {
            createAlarm(title, hour, minute)
        }
    }

    /**
     * 是否打开计步任务 0未开启 1已开启
     */
    @JavascriptInterface
    fun jsIsOpenStepTask() {
        // Reports isRun as 0 or 1 under the bundle key type in message 105, so the page learns
        // whether the step-task countdown is still running.
        val msg = Message()
        msg.what = 105
        val b = Bundle()
        if (!isRun) {
            b.putInt("type", 0)
        } else {
            b.putInt("type", 1)
        }
        msg.data = b
        mHandler.sendMessage(msg) // 主线程设置数据
    }

    /**
     * True only when called on the main looper's thread. Methods called from script run on the
     * WebView's own bridge thread, where this returns false.
     */
    fun isMainThread(): Boolean {
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * 开始计步任务  剩余时间/分钟 type=1:点击立即启动按钮；type=2、3:倒计时过程中调：
     *
     * @param type    1开始倒计时，2点击领取按钮,领取花粉， 3关闭当前页面。其他走领取花粉接口
     * @param minute
     */
    @JavascriptInterface
    fun jsOpenStepTask(type: Int, minute: Int) {
        // type 1 starts the task. type 2 reports a claim and leaves the countdown running. type 3
        // and every other value stop it. All non-start paths send message 104, with bundle type 1
        // for a claim and 0 for a stop.
        LogUtils.d("H5JavaScriptObject", "Type-$type--minute--$minute")
        if (type == 1) {
            LogUtils.d("MyApp", "跑步任务注册监听")
            MyApp.initStep()
            val format = SimpleDateFormat("yyyy/MM/dd")
            val date = format.format(Date())
            //步数信息
            val kv = MMKV.defaultMMKV()
            // decodeInt returns 0 when today's _step key is missing. The count read at start is
            // copied to StepTaskNum in SpUtils before the countdown begins.
            val step = kv.decodeInt(date + "_step")
            LogUtils.d("MyApp_jsOpenStepTask", step)
            SpUtils.put("StepTaskNum", step)
            // 开始运行倒计时
            runTimer(minute)
        } else if (type == 2) {
            //领取花粉 领取后关闭页面
            val msg = Message()
            msg.what = 104
            val b = Bundle()
            b.putInt("type", 1)
            msg.data = b
            mHandler.sendMessage(msg)
        } else if (type == 3) {
            //提前关闭页面
            val msg = Message()
            msg.what = 104
            val b = Bundle()
            b.putInt("type", 0)
            msg.data = b
            // 主线程设置数据
            mHandler.sendMessage(msg)
            // isRun is cleared before the timer is cancelled, so a tick that is already queued
            // sends nothing. A later type 1 call can then start a new countdown.
            isRun = false
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
            // 注销计步服务
            MyApp.unRegisterListener()
        } else {
            // Same stop sequence as type 3, used for any unrecognised type.
            val msg = Message()
            msg.what = 104
            val b = Bundle()
            b.putInt("type", 0)
            msg.data = b
            mHandler.sendMessage(msg)
            isRun = false
            if (timer != null) {
                timer!!.cancel()
            }
            timer = null
            // 注销计步服务
            MyApp.unRegisterListener()
        }
    }

    @JavascriptInterface
    fun jsRemindAdd(title: String, description: String, eventLocation: String, start: Long, end: Long) {
        // Forwards to remind, which adds a daily repeating calendar event.
        remind(title, description, eventLocation, start, end)
    }

    /**
     * 添加日程
     * @param title
     * @param description
     * @param eventLocation
     * @param start
     * @param end
     */
    fun remind(title: String, description: String, eventLocation: String, start: Long, end: Long) {
        // The recurrence text is an iCalendar rule that repeats the event every day with an
        // interval of 1. Title, description, location, start and end are taken from the page as
        // given.
        val newEvent = CalendarEvent(title,
                description, eventLocation, start, end, 0,
                "FREQ=DAILY;INTERVAL=1")
        // The toasts tie -2 to calendar permissions, -1 to failure and 0 to success. Any other
        // result shows nothing.
        val result = CalendarProviderManager.addCalendarEvent(mContxt, newEvent)
        when (result) {
            -2 -> ToastUtils.showShort("添加失败，请手动开启日历权限，和日历通知权限")
            -1 -> ToastUtils.showShort("添加失败，请进入日历查看")
            0 -> ToastUtils.showShort("添加成功，请进入日历查看")
        }
    }

    /**
     * 创建闹钟
     */
    private fun createAlarm(title: String, hour: Int, minute: Int) {
        // 通过隐式Intent 方法设置闹钟
        val intent = Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minute)
                .putExtra(AlarmClock.EXTRA_MESSAGE, title)
                .putExtra(AlarmClock.EXTRA_VIBRATE, false)
                .putExtra(AlarmClock.EXTRA_SKIP_UI, true)
        // The alarm is asked to be set without showing the clock app's UI. resolveActivity returns
        // null when no app handles ACTION_SET_ALARM, and then nothing is started, so startActivity
        // does not throw.
        if (intent.resolveActivity(mContxt.packageManager) != null) {
            mContxt.startActivity(intent)
        }
    }

    /**
     * 关闭闹钟  必须 API 23
     */
    fun dismissAlarm(content: String) {
        // Dismissing an alarm by Intent needs API 23. On older versions the code only shows a
        // toast and opens the alarm list for manual removal.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showShort("需手动取消闹钟")
            mContxt.startActivity(Intent(AlarmClock.ACTION_SHOW_ALARMS))
        } else {
            val intent = Intent(AlarmClock.ACTION_DISMISS_ALARM)
                    .putExtra(AlarmClock.EXTRA_SKIP_UI, false)
            intent.putExtra(AlarmClock.ALARM_SEARCH_MODE_LABEL, content)
            mContxt.startActivity(intent)
        }
    }

    /**
     * 启动定时器
     */
    fun runTimer(minute: Int) {
        // isRun guards against a second countdown: while one runs, further calls only log. The
        // duration is minute minutes plus one second, and onTick fires every three minutes. For
        // minute = 10, the timer runs 601000 ms with ticks 180000 ms apart.
        if (!isRun) {
            isRun = true
            LogUtils.d("H5JavaScriptObject", "runTimer if--$isRun")
            // The extra second means that minute = 0 still runs 1000 ms before onFinish.
            timer = object : CountDownTimer(minute * 60 * 1000L + 1000, 3 * 60 * 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Ticks check isRun, so after a stop through jsOpenStepTask no further type 2
                    // messages reach the page.
                    if (isRun) {
                        LogUtils.d("H5JavaScriptObject", "runTimer onTick--$isRun")
                        val msg = Message()
                        msg.what = 104
                        val b = Bundle()
                        b.putInt("type", 2)
                        msg.data = b
                        mHandler.sendMessage(msg)
                    }
                }

                // On natural completion the same stop steps as jsOpenStepTask run: isRun is
                // cleared, message 104 with type 0 is sent, the timer reference is dropped and
                // MyApp stops counting.
                override fun onFinish() {
                    LogUtils.d("H5JavaScriptObject", "runTimer onFinish--$isRun")
                    isRun = false
                    val msg = Message()
                    msg.what = 104
                    val b = Bundle()
                    b.putInt("type", 0)
                    msg.data = b
                    mHandler.sendMessage(msg)
                    cancel()
                    if (timer != null) {
                        timer!!.cancel()
                    }
                    timer = null
                    // 注销步数记录服务
                    LogUtils.d("MyApp", "跑步任务注销监听")
                    MyApp.unRegisterListener()
                }
            }
            if (timer != null) {
                timer!!.start()
            }
        } else {
            LogUtils.d("H5JavaScriptObject", "runTimer 执行中$isRun")
        }
    }

    // 获取app最新版本信息
    private fun getData() {
        // mContxt is cast to RxAppCompatActivity, so the host activity must be of that type or the
        // cast throws. Only a response with code 1 passes its data to AppUtils.startUpdate; other
        // codes and network errors are ignored silently.
        HttpRequestUtils.getAppCheck(mContxt as RxAppCompatActivity, object : Observer<BaseResponse<DownApk>> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(response: BaseResponse<DownApk>) {
                if (response.code == 1) {
                    val data = response.data
                    // 获取app 传入apk文件
                    AppUtils.startUpdate(data, mContxt)
                }
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    /**
     * 请求忽略电池优化
     */
    private fun ignoreBatteryOptimization(activity: Activity) {
        // If the app is already exempt, only a toast is shown. Otherwise the system dialog is
        // opened for this package through a package: URI.
        val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
        val hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.packageName)
        if (!hasIgnored) {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:" + activity.packageName)
            activity.startActivity(intent)
        } else {
            ToastUtils.showShort("已优化")
        }
    }

    //将Base64格式的字符串转换为bitmap
    fun stringToBitmap(string: String): Bitmap? {
        //将字符串转换成Bitmap类型
        var bitmap: Bitmap? = null
        try {
            // The string is split at commas and element 1 is decoded, so for a data URL the prefix
            // before the first comma is skipped. A string with no comma throws an index exception,
            // and the catch turns it into a null return, as it does for bad Base64.
            val base64Data = string.split(",").toTypedArray()
            val bytes = Base64.decode(base64Data[1], Base64.DEFAULT)
            // decodeByteArray returns null for bytes that are not an image, so callers must treat
            // null as failure.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * 保存到相册
     */
    fun saveImageToGallery(url: String) {
        if (XXPermissions.isGranted(mContxt, Permission.MANAGE_EXTERNAL_STORAGE)) {
            // 保存到相册
            if (url.startsWith("data:image/png;base64,") || url.startsWith("data:image/*;base64,")) {
                val bitmap = stringToBitmap(url)
                if (bitmap != null) {
                    // Each file is named from System.currentTimeMillis plus .jpg. The boolean from
                    // ImageUtil.saveImage picks the success or failure toast.
                    if (ImageUtil.saveImage(mContxt, System.currentTimeMillis().toString() + ".jpg", bitmap)) {
                        ToastUtils.showShort("保存成功")
                    } else {
                        ToastUtils.showShort("保存失败")
                    }
                } else {
                    ToastUtils.showShort("保存失败")
                }
            }
        } else {
            // Without the permission, an explanation dialog comes first. The request runs only
            // when the user confirms, and the whole save is repeated in onGranted when all is
            // true.
            XPopup.Builder(mContxt).dismissOnTouchOutside(false)
                    .asConfirm("文件存储权限说明", "保存图片到手机需要获取手机存储权限，是否授权？", "拒绝", "同意", {
                        XXPermissions.with(mContxt).permission(Permission.MANAGE_EXTERNAL_STORAGE)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(permissions: List<String>, all: Boolean) {
                                        if (all) {
                                            // 保存到相册
                                            if (url.startsWith("data:image/png;base64,") || url.startsWith("data:image/*;base64,")) {
                                                val bitmap = stringToBitmap(url)
                                                if (bitmap != null) {
                                                    if (ImageUtil.saveImage(mContxt, System.currentTimeMillis().toString() + ".jpg", bitmap)) {
                                                        ToastUtils.showShort("保存成功")
                                                    } else {
                                                        ToastUtils.showShort("保存失败")
                                                    }
                                                } else {
                                                    ToastUtils.showShort("保存失败")
                                                }
                                            }
                                        }
                                    }

                                    // Only a permanent denial is reported; an ordinary denial
                                    // leaves the image unsaved with no message.
                                    override fun onDenied(permissions: List<String>, never: Boolean) {
                                        if (never) {
                                            ToastUtils.showShort("已永久禁止存储权限，请手动去应用设置里开启存储权限")
                                        }
                                    }
                                })
                    }, {}, false).show()
        }
    }

    /**
     * 跳转至淘宝
     * @param url
     */
    @Throws(URISyntaxException::class)
    private fun toTaoBao(url: String?) {
        // parseUri with URI_INTENT_SCHEME reads an intent-style string into a full Intent. It
        // throws URISyntaxException for bad input, which this method passes on.
        val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
        // 设置
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the component and adding CATEGORY_BROWSABLE means the parsed text cannot name a
        // specific activity; the system resolves the Intent by action, data and category.
        intent.component = null
        if (intent != null) {
            mContxt.startActivity(intent)
        }
    }

    /**
     * 跳转至天猫
     * @param url
     */
    private fun toTianMao(url: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // Only the id query parameter of url is kept and inserted into the app scheme; a missing
        // id becomes the text null.
        intent.data = Uri.parse("tmall://tmallclient/?{\"action\":\"item:id=" + getUrlParam(url, "id") + "\"}")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContxt.startActivity(intent)
    }

    //京东商品详情跳转
    private fun toJingDong(id: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The same app-scheme link that js_toAPP builds for type jd, with id inserted as given.
        intent.data = Uri.parse("openapp.jdmobile://virtual?params=%7B%22sourceValue%22:%220_productDetail_97%22,%22des%22:%22productDetail%22,%22skuId%22:%22$id%22,%22category%22:%22jump%22,%22sourceType%22:%22PCUBE_CHANNEL%22%7D")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContxt.startActivity(intent)
    }

    //根据Url名字获取参数
    fun getUrlParam(url: String?, name: String?): String? {
        // Uri.getQueryParameter decodes the value and returns null when the parameter is absent.
        val uri = Uri.parse(url)
        return uri.getQueryParameter(name)
    }

    //打开GPS
    fun openGPS2() {
        // Opens the location settings screen with request code 0. Any result arrives in the host
        // activity's onActivityResult, not here.
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        mContxt.startActivityForResult(intent, 0)
    }

    /**
     * 检查系统GPS定位是否开启
     * ctx:activity上下文
     * hint:GPS未开启提示语
     */
    private fun checkGpsIsOpen(ctx: Context, hint: String) {
        // With GPS off, the hint is shown through the com.hjq.toast library and the settings
        // screen is opened. Nothing here resumes the lookup when the user returns, so the page has
        // to call jsLonLat again. If the settings screen cannot be started, a different toast
        // tells the user where to find the switch.
        val gpsIsopen = getGpsStatus(ctx)
        if (!gpsIsopen) {
            try {
                com.hjq.toast.ToastUtils.show(hint)
                val i = Intent()
                i.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                ctx.startActivity(i)
            } catch (e: Exception) {
                ToastUtils.showShort("请去手机设置搜索GPS，打开GPS定位开关")
            }
        } else {
            //调用GPS定位
            initLocation()
        }
    }

    //获取系统GPS定位是否开启
    fun getGpsStatus(ctx: Context): Boolean {
        val manager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider counts; network location being on still returns false.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * 初始化获取定位
     */
    fun initLocation() {
        //创建一个Criteria对象
        val criteria = Criteria()
        //设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.accuracy = Criteria.ACCURACY_FINE
        //设置是否要求海拔
        criteria.isAltitudeRequired = false
        //设置是否要求方位
        criteria.isBearingRequired = false
        //设置是否允许产生费用
        criteria.isCostAllowed = false
        //设置对电源的需求Criteria.POWER_LOW为最低电耗
        criteria.powerRequirement = Criteria.POWER_LOW
        //获取位置管理服务
        val locationManager = mContxt.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //获取GPS信息
        val provider = "" + locationManager.getBestProvider(criteria, true)
        // getBestProvider is asked for an enabled provider that matches fine accuracy, low power
        // and no cost. Its result, which may be a provider other than GPS, is used for every
        // request below.
        LogUtils.d("-----$provider")
        //通过GPS获取位置
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Both fine and coarse location must be granted. Updates are requested every 300 ms
            // with no minimum distance. If a cached location exists, it is sent at once and the
            // listener is removed; otherwise mLocationListener sends the first fix and removes
            // itself.
            if (ActivityCompat.checkSelfPermission(mContxt, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContxt,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                //注册监听器
                locationManager.requestLocationUpdates(provider, 300L, 0f, mLocationListener)
                val lastKnownLocation = locationManager.getLastKnownLocation(provider)
                //有缓存定位时关闭监听器，否则由监听器送出定位
                if (lastKnownLocation != null) {
                    setLon(lastKnownLocation)
                    locationManager.removeUpdates(mLocationListener)
                }
            } else {
                // Without permission an explanation dialog is shown. On confirm, both permissions
                // are requested, and once all are granted the same register-then-check steps run
                // inside onGranted, using the locationManager and provider captured above.
                val permission = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                XPopup.Builder(mContxt).dismissOnTouchOutside(false)
                        .asConfirm("授权权限说明", "当前功能需要您提供位置信息，请同意授权定位信息", "拒绝", "同意", {
                            XXPermissions.with(mContxt).permission(permission)
                                    .request(object : OnPermissionCallback {
                                        override fun onGranted(permissions: List<String>, all: Boolean) {
                                            if (all) {
                                                if (ActivityCompat.checkSelfPermission(mContxt, Manifest.permission.ACCESS_FINE_LOCATION)
                                                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContxt,
                                                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                    //注册监听器
                                                    locationManager.requestLocationUpdates(provider, 300L, 0f, mLocationListener)
                                                    val lastKnownLocation = locationManager.getLastKnownLocation(provider)
                                                    //有缓存定位时关闭监听器，否则由监听器送出定位
                                                    if (lastKnownLocation != null) {
                                                        setLon(lastKnownLocation)
                                                        locationManager.removeUpdates(mLocationListener)
                                                    }
                                                }
                                            }
                                        }

                                        override fun onDenied(permissions: List<String>, never: Boolean) {
                                            if (never) {
                                                ToastUtils.showShort("已永久禁止获取GPS位置权限，请手动去应用设置里开启权限")
                                            }
                                        }
                                    })
                        }, {}, false).show()
            }
        } else {
            // Shown when the GPS provider is disabled at this point; no message goes to the page.
            ToastUtils.showShort("定位不可用")
        }
    }

    //设置经纬度到js
    fun setLon(location: Location?) {
        // Always sends message 108 with longitude and latitude as doubles. A null location sends
        // 0.0 for both and shows a toast.
        val msg = Message()
        msg.what = 108
        val b = Bundle()
        if (location != null) {
            val longitude = location.longitude
            val latitude = location.latitude
            LogUtils.d("定位成功：longitude", longitude)
            LogUtils.d("定位成功：latitude", latitude)
            b.putDouble("longitude", longitude)
            b.putDouble("latitude", latitude)
        } else {
            ToastUtils.showShort("获取定位失败")
            b.putDouble("longitude", 0.0)
            b.putDouble("latitude", 0.0)
        }
        msg.data = b
        mHandler.sendMessage(msg)
    }

    /**
     * 定位监听
     */
    val mLocationListener: LocationListener = object : LocationListener {
        // Sends the fix to the page and then unregisters itself, so later updates are not
        // forwarded.
        override fun onLocationChanged(location: Location) {
            setLon(location)
            //收到定位后关闭监听器
            (mContxt.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        }

        // The provider and status callbacks are left empty; only a location change does anything.
        override fun onProviderDisabled(provider: String) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
    }

    fun destroy(mContxt: Context) {
    }

    @JavascriptInterface
    fun js_ISApp() {

    }

    @JavascriptInterface
    fun jsSoftKeyboardHeight() {}
}
