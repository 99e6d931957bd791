/*
 * Shows a confirm dialog that explains one group of runtime permissions, chosen by the integer
 * "code" extra, and reports the outcome to the caller through the activity result code. onCreate
 * maps the code to a title, a description and a permission array, and hands them to
 * requestPermission. Pressing confirm starts an XXPermissions request, whose callback sets 200,
 * 300 or 400. Pressing cancel sets 10000. Every path ends in finish(), so a caller must start this
 * activity for a result and read the result code, since no result Intent is set.
 */
package com.pririvo.xhzx.activity

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pririvo.xhzx.R
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup

//动态权限申请和权限说明
class PermissionUtilsActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        val PERMISSION_CODE_20010 = 20010 //相机
        @JvmStatic
        val PERMISSION_CODE_20011 = 20011 //存储
        @JvmStatic
        val PERMISSION_CODE_20012 = 20012 //定位
        @JvmStatic
        val PERMISSION_CODE_20013 = 20013 //日历
        /**
         * 回调状态
         * 200 允许
         * 300 拒绝
         * 400 禁止
         * 10000 取消
         */
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.activity_permission_utils)
        //Android 8.0、8.1上设置白色背景
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            findViewById<LinearLayout>(R.id.root).setBackgroundColor(ContextCompat.getColor(this, R.color.lib_white))
        }
        // A missing extra gives 0, which matches no constant, so it falls to the else branch and
        // asks for camera and all-files storage together.
        val code = intent.getIntExtra("code", 0)
        when (code) {
            PERMISSION_CODE_20010 -> {//相机
                requestPermission("授权相机权限说明", "用于拍照上传照片，更换头像、等功能", arrayOf(Permission.CAMERA))
            }
            PERMISSION_CODE_20011 -> {//存储
                // The storage branch also asks for READ_PHONE_STATE, so a 200 result here means
                // both were granted.
                requestPermission(
                    "授权存储权限说明",
                    "用来读取或缓存在使用华蜜客户端过程中产生的图片、文本/文件、视频、日志、信息、设备信息等",
                    arrayOf(Permission.MANAGE_EXTERNAL_STORAGE,Permission.READ_PHONE_STATE)
                )
            }
            PERMISSION_CODE_20012 -> {//定位
                requestPermission(
                    "授权定位权限说明",
                    "用于获取位置信息，提供当前地区的一些业务数据、以及认证安全性使用",
                    arrayOf(Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_FINE_LOCATION)
                )
            }
            PERMISSION_CODE_20013 -> {//日历
                requestPermission(
                    "授权日历权限说明",
                    "用于办事提醒",
                    arrayOf(Permission.WRITE_CALENDAR, Permission.READ_CALENDAR)
                )
            }
            else -> {
                requestPermission(
                    "授权相机权限说明",
                    "身份认证需要使用摄像头权限，用于人脸识别。存储权限用来读取或缓存在使用华蜜客户端过程中产生的图片、文本/文件、视频、日志信息",
                    arrayOf(Permission.CAMERA,Permission.MANAGE_EXTERNAL_STORAGE)
                )
            }
        }
    }

    //申请指定的权限
    private fun requestPermission(
        title: String,
        content: String,
        permission: Array<String>
    ) {
        // dismissOnTouchOutside(false) leaves the two buttons as the ways to close the dialog, so
        // a tap outside produces no result.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .asConfirm(title, content, "取消", "确定", {
                //允许
                XXPermissions.with(this)
                    .permission(permission)
                    .request(object : OnPermissionCallback {
                        override fun onGranted(
                            permissions: List<String>,
                            all: Boolean
                        ) {
                            // all is true only when every requested permission was granted; a
                            // partial grant is reported as 300, the same code as an ordinary
                            // denial.
                            if (all) {
                                //全部允许
                                setResult(200)
                            } else {
                                setResult(300)
                            }
                            finish()
                        }

                        // never marks a permanent denial, which maps to 400 so the caller can send
                        // the user to system settings; otherwise at least one permission was
                        // simply refused and 300 is returned.
                        override fun onDenied(permissions: List<String>, never: Boolean) {
                            if (never) {
                                //禁止拒绝
                                setResult(400)
                            } else {
                                //拒绝其中一个
                                setResult(300)
                            }
                            finish()
                        }
                    })
            }, {
                //拒绝
                setResult(10000)
                // finish() runs right after setResult so the caller's onActivityResult receives
                // 10000.
                finish()
            }, false).show()
    }


}
