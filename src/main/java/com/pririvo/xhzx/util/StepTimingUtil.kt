/*
 * Drives step counting for an Activity. It first checks or requests the sensor permission and
 * confirms the device has a step sensor. It then prunes and logs the stored daily records, and
 * binds to and starts StepService. Once bound, a timer sends message 100100 to the service every
 * 500 ms with a reply Messenger wrapping the caller's Handler, so any reply the service sends
 * reaches that Handler. stop() cancels the timer and unbinds, and isBind keeps getStep from
 * binding twice; todayData reads today's stored count without needing the binding.
 */
package com.pririvo.xhzx.util

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pririvo.xhzx.MyApp
import com.pririvo.xhzx.step.StepCountCheckUtil
import com.pririvo.xhzx.step.StepService
import com.pririvo.xhzx.step.TimeUtil
import com.pririvo.xhzx.step.bean.StepEntity
import com.pririvo.xhzx.step.dao.StepDataDao
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lxj.xpopup.XPopup

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

open class StepTimingUtil(context: Activity, handler: Handler) {
    private var timerTask: TimerTask? = null

    private var timer: Timer? = null
    var mHandler: Handler
    var mContxt: Activity
    /**
     * Set from bindService's return value, so it stays false when binding fails and a later
     * getStep call tries again.
     */
    var isBind: Boolean = false
        private set

    init {
        mHandler = handler
        mContxt = context
    }

    private val conn: ServiceConnection = object : ServiceConnection {
        /**
         * 在建立起于Service的连接时会调用该方法，目前Android是通过IBind机制实现与服务的连接。
         * @param name 实际所连接到的Service组件名称
         * @param service 服务的通信信道的IBind，可以通过Service访问对应服务
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Each tick builds a fresh Messenger and Message; the Message has no target Handler
            // because it is delivered through the service's Messenger.
            timerTask = object : TimerTask() {
                override fun run() {
                    try {
                        val messenger: Messenger = Messenger(service)
                        val msg: Message = Message.obtain(null, 100100)
                        msg.replyTo = Messenger(
                            mHandler
                        )
                        messenger.send(msg)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            timer = Timer()
            timer!!.schedule(timerTask, 0, 500) //立即执行，每500ms执行一次
        }

        /**
         * 当与Service之间的连接丢失的时候会调用该方法，
         * 这种情况经常发生在Service所在的进程崩溃或者被Kill的时候调用，
         * 此方法不会移除与Service的连接，当服务重新启动的时候仍然会调用 onServiceConnected()。
         * @param name 丢失连接的组件名称
         */
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * If the SENSORS group is already granted it goes straight to getStep. Otherwise it shows a
     * confirm dialog that cannot be closed by touching outside, and only the confirm button starts
     * the permission request.
     */
    fun openStep() {
            if (XXPermissions.isGranted(
                    mContxt,
                    Permission.Group.SENSORS
                )
            ) {
                if (mContxt != null) {
                    getStep(mContxt)
                }
            } else {
                XPopup.Builder(mContxt)
                    .dismissOnTouchOutside(false)
                    .asConfirm("授权权限说明",
                        "获取运动步数需要进行运动数据授权",
                        "取消",
                        "确定",
                        {
                            XXPermissions.with(mContxt)
                                .permission(
                                    Permission.Group.SENSORS
                                ).request(object : OnPermissionCallback {
                                    override fun onGranted(
                                        permissions: List<String>,
                                        all: Boolean
                                    ) {
                                        // all is true only when every permission in the group was
                                        // granted; a partial grant does nothing.
                                        if (all) {
                                            if (mContxt != null) {
                                                getStep(mContxt)
                                            }
                                        }
                                    }

                                    override fun onDenied(
                                        permissions: List<String>,
                                        never: Boolean
                                    ) {
                                        // Only a permanent denial tells the user to enable the
                                        // permission in settings; an ordinary denial is silent.
                                        if (never) {
                                            ToastUtils.showShort("已永久禁止获取步数权限，请手动去应用设置里开启权限")
                                        }
                                    }
                                })
                        },
                        {},
                        false
                    ).show()
            }
    }

    fun getStep(mContxt: Context) {
        if (StepCountCheckUtil.isSupportStepCountSensor(mContxt)) {
            getRecordList(mContxt)
            // Skips binding and starting when already bound, so repeated calls only refresh the
            // records.
            if (!isBind) {
                val intent: Intent = Intent(mContxt, StepService::class.java)
                isBind = mContxt.bindService(intent, conn, Context.BIND_AUTO_CREATE)
                // The test is strictly greater than O (API 26), so API 26 itself takes the
                // startService branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                    mContxt.startForegroundService(intent)
                } else {
                    mContxt.startService(intent)
                }
            }
        } else {
            ToastUtils.showShort("手机不支持")
        }
    }


    /**
     * Loads every stored day and deletes old rows only once more than 7 exist, e.g. 8 rows leads
     * to a check of all 8 with TimeUtil.isDateOutDate. It then logs today's steps if a row exists;
     * nothing is returned.
     */
    private fun getRecordList(mContxt: Context) {
        val list: MutableList<StepEntity?> = ArrayList<StepEntity?>()
        val dao: StepDataDao = StepDataDao(mContxt)
        list.clear()
        list.addAll(dao.allDatas)

        // 如果数据库存储天数大于7天，清除掉7天前的数据
        if (list.size > 7) {
            for (entity in list) {
                // Assumes every entity and its curDate are non-null; a null here throws.
                val date = entity!!.curDate!!
                if (TimeUtil.isDateOutDate(date)) {
                    dao.deleteCurData(entity.curDate!!)
                }
            }
        }


        val curDate: String = TimeUtil.getCurrentDate() // 当前日期
        val curData = dao.getCurDataByDate(curDate)//当天

        if (curData != null) {
            var numDate = curData.steps //当天步数


            LogUtils.d(TimeUtil.getCurrentDate()+"----"+numDate?.toInt())
        }
    }

    /**
     * Uses the application instance rather than mContxt as the DAO context. It returns "0" when
     * there is no row for today and otherwise the stored steps string, which must not be null.
     */
    val todayData: String
        /**
         * 获取步数
         */
        get() {
            val dao: StepDataDao = StepDataDao(MyApp.getInstance())
            val curData = dao.getCurDataByDate(TimeUtil.getCurrentDate())
            var currentTimeSteps: String? =
                "0"
            if (curData != null) {
                currentTimeSteps = curData.steps
            }
            return currentTimeSteps!!
        }

    /**
     * Cancels the timer before its task so no further sends run, then unbinds only if a bind
     * succeeded; resetting isBind lets a later getStep bind again.
     */
    fun stop() {
        if (timer != null) {
            timer!!.cancel()
        }
        if (timerTask != null) {
            timerTask!!.cancel()
        }
        if (isBind) {
            if (mContxt != null) {
                mContxt.unbindService(conn)
            }
        }
        isBind = false
    }
}
