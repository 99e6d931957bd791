/*
 * Receives the WeChat SDK's callbacks for login, share, payment and mini-program launch results.
 * Each time the activity gets an intent, it builds an IWXAPI, registers the app id and passes the
 * intent to handleIntent, which calls back onReq or onResp on this object. onResp turns the
 * response's errCode and type into a JSONObject holding a code of 1 or 0 and a message, then
 * finishes the activity. The only state it keeps is the api field and the activity's current
 * intent.
 */
package com.pririvo.xhzx.wxapi

import android.content.Intent
import android.os.Bundle

import com.azhon.appupdate.utils.LogUtil
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity

import org.json.JSONException
import org.json.JSONObject

class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {
    private var api: IWXAPI?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, APP_ID)
        api?.registerApp(APP_ID)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means that later reads of intent, such as the payment branch
        // in onResp, see this callback's extras rather than those from creation.
        setIntent(intent)
        api = WXAPIFactory.createWXAPI(this, APP_ID)
        api?.registerApp(APP_ID)
        // If the SDK does not handle the intent, the activity finishes here so that it does not
        // stay open with nothing to show.
        if (api?.handleIntent(intent, this) == false) {
            finish()
        }
    }

    /**
     * Requests that start in WeChat are ignored; only responses are processed.
     */
    override fun onReq(baseReq: BaseReq) {}

    override fun onResp(baseResp: BaseResp) {
        // For a mini-program launch response, the app's launch activity is started first; the
        // errCode handling below still runs.
        if (baseResp.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            startActivity(packageManager.getLaunchIntentForPackage(packageName))
        }
        val jsonObject = JSONObject()
        LogUtil.d("微信回调类型：", "" + baseResp.type)
        // Any errCode not listed here leaves jsonObject empty, and the activity still finishes.
        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK ->
                when (baseResp.type) {
                    RETURN_MSG_TYPE_LOGIN -> {
                        // A type of RETURN_MSG_TYPE_LOGIN is taken as an auth response, so the
                        // cast assumes a SendAuth.Resp; its code is the authorization code.
                        val code = (baseResp as SendAuth.Resp).code
                        try {
                            jsonObject.put("code", 1)
                            jsonObject.put("data", code)
                            jsonObject.put("msg", "授权成功")
                            LogUtils.d("code: $code")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    RETURN_MSG_TYPE_SHARE -> {
                        try {
                            jsonObject.put("code", 1)
                            jsonObject.put("msg", "分享成功")
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    COMMAND_PAY_BY_WX -> {
                        // The response is rebuilt from the current intent's extras, so errCode 0
                        // gives code 1 and any other value gives code 0.
                        val payResp = SendAuth.Resp(intent.extras)
                        try {
                            if (payResp.errCode == 0) {
                                jsonObject.put("code", 1)
                                jsonObject.put("msg", "支付成功")
                            } else {
                                jsonObject.put("code", 0)
                                jsonObject.put("msg", "支付失败")
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                try {
                    jsonObject.put("code", 0)
                    jsonObject.put("msg", "取消")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                try {
                    jsonObject.put("code", 0)
                    jsonObject.put("msg", "拒绝")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        // Every path reaches this call, so the callback activity closes after each response.
        finish()
    }

    companion object {
        private const val APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * These values are matched against baseResp.type in onResp.
         */
        private const val RETURN_MSG_TYPE_LOGIN = 1//登录
        private const val RETURN_MSG_TYPE_SHARE = 2//分享
        private const val COMMAND_PAY_BY_WX = 5 //支付
    }
}
