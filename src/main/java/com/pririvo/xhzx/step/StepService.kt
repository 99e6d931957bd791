/*
 * Counts steps in a foreground service and keeps today's total both in a StepDataDao row and in
 * the multi-process MMKV store "StepProcessKV". onCreate registers a broadcast receiver, attaches
 * a step sensor listener on ThreadUtils' single-thread pool and loads or creates today's row;
 * onStartCommand builds the ongoing notification that setStepBuilder later refreshes. Sensor
 * events raise currentStep, and saveStepData, called from sensor events and from screen, shutdown
 * and clock broadcasts, persists it on the same pool only when more than 15 seconds have passed
 * since lastTime, adding at most 33 steps per write. Clock broadcasts also call isNewDay, which
 * reloads the day's data once the date changes.
 */
package com.pririvo.xhzx.step

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.pririvo.xhzx.R
import com.pririvo.xhzx.MainActivity
import com.pririvo.xhzx.step.bean.StepEntity
import com.pririvo.xhzx.step.dao.StepDataDao
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date

class StepService : Service(), SensorEventListener {
    private var sensorManager: SensorManager? = null
    private lateinit var mInfoReceiver: StepInfoReceiver
    /**
     * hasRecord and hasStepCount hold the step counter's first reading, which is the baseline that
     * later readings are measured from.
     */
    private var hasRecord = false
    private var hasStepCount = 0
    /**
     * previousStepCount is the steps since the baseline at the last event, so each event adds only
     * the difference.
     */
    private var previousStepCount = 0
    private var nfIntent: Intent? = null
    /**
     * Today's running total: it is shown in the notification and written to the dao and MMKV by
     * saveStepData.
     */
    private var currentStep = 0
    private var stepDataDao: StepDataDao? = null
    /**
     * Binder handed out by onBind; incoming Messages are dispatched to MessengerHandler.
     */
    private val messenger: Messenger = Messenger(MessengerHandler())
    private var notificationManager: NotificationManager? = null
    private var builder: Notification.Builder? = null
    var simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
    private var currentDate: String? = null
    private var stepEntity: StepEntity? = null
    override fun onCreate() {
        super.onCreate()
        initBroadcastReceiver()
        // Sensor registration runs on the single pool. That is the same pool saveStepData submits
        // to, so these tasks run one at a time in submit order.
        ThreadUtils.getSinglePool().submit {
            initStepDetector()
        }
        initTodayData()
    }

    override fun onBind(intent: Intent): IBinder? {
        return messenger.binder
    }

    private inner class MessengerHandler : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // This message code is accepted and does nothing; any other code goes to the base
                // Handler.
                100100 -> {

                }
                else -> super.handleMessage(msg)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and above, the builder is bound to channel "120", which is created here with
            // minimum importance, no lights, no badge and secret lock-screen visibility.
            builder = Notification.Builder(this.applicationContext, "120")

            val notificationChannel = NotificationChannel(
                "120",
                "StepService",
                NotificationManager.IMPORTANCE_MIN
            )

            notificationChannel.enableLights(false)
            notificationChannel.setShowBadge(false)
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            notificationManager?.createNotificationChannel(notificationChannel)

            builder?.setChannelId("120")
            builder?.setSmallIcon(R.mipmap.app_log)
                ?.setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.mipmap.app_log
                    )
                )
        } else {
            builder = Notification.Builder(this.applicationContext)
        }
        // setStepBuilder dereferences nfIntent with !!, so this assignment has to come before the
        // first notification update.
        nfIntent = Intent(this, MainActivity::class.java)
        setStepBuilder()
        // Notification id 110 is also the id setStepBuilder passes to notify, so later updates
        // replace this foreground notification. START_STICKY asks the system to recreate the
        // service after it is killed.
        startForeground(110, builder!!.build())
        return START_STICKY
    }

    private fun initBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SHUTDOWN)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // TIME_TICK arrives every minute, so saveStepData and isNewDay run at least once a minute
        // while the service is registered.
        filter.addAction(Intent.ACTION_DATE_CHANGED)
        filter.addAction(Intent.ACTION_TIME_CHANGED)
        filter.addAction(Intent.ACTION_TIME_TICK)
        mInfoReceiver = StepInfoReceiver()
        registerReceiver(mInfoReceiver, filter)
    }

    private inner class StepInfoReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS,
                Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_USER_PRESENT,
                Intent.ACTION_SHUTDOWN -> {
                    saveStepData()
                }

                Intent.ACTION_TIME_CHANGED,
                Intent.ACTION_TIME_TICK,
                Intent.ACTION_DATE_CHANGED -> {
                    //判断重置数据
                    saveStepData()
                    isNewDay()
                }
            }
        } //end onReceive

    }

    /**
     * Loads today's row, or inserts one with 0 steps, and sets currentStep from it. The row stores
     * steps as a string, so it is parsed back with toInt. It then resets MMKV's lastStep and
     * lastTime to this value and the current moment. Because of that reset, the next saveStepData
     * calls skip their write until 15 seconds have passed.
     */
    private fun initTodayData() {
        currentDate = TimeUtil.getCurrentDate()
        stepDataDao = StepDataDao(applicationContext)
        stepEntity = stepDataDao!!.getCurDataByDate(currentDate!!)

        if (stepEntity == null) {
            currentStep = 0
            val entity = StepEntity()
            stepEntity = entity
            entity.curDate = currentDate
            stepEntity!!.steps = currentStep.toString()
            stepDataDao?.apply {
                addNewData(stepEntity!!)
            }
        } else {
            currentStep = stepEntity!!.steps!!.toInt()
        }
        MMKV.mmkvWithID("StepProcessKV", MMKV.MULTI_PROCESS_MODE).let {
            val time = System.currentTimeMillis()
            it.encode("lastStep", currentStep)
            it.encode("lastTime", time)
            // The date string itself is the key here, so each day's total has its own MMKV entry.
            it.encode(currentDate, currentStep)
        }

    }

    private fun isNewDay() {
        val time = "00:00"
        val sdf = SimpleDateFormat("HH:mm")
        val subTime = sdf.format(Date())
        // The reload happens either on any tick that reads 00:00 or when TimeUtil's date differs
        // from the stored currentDate, whichever comes first.
        if (time == subTime || currentDate != TimeUtil.getCurrentDate()) {
            //日期改变重新加载数据
            initTodayData()
        }
    }

    private fun initStepDetector() {
        if (sensorManager != null) {
            sensorManager = null
        }
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            addCountStepListener()
        }

    }

    private fun addCountStepListener() {
        // The counter sensor reports a cumulative count and is preferred. The detector is used
        // only when no counter exists. If neither exists, stepSensor stays -1 and no events
        // arrive.
        val countSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        val detectorSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)
        if (countSensor != null) {
            stepSensor = 0
            sensorManager!!.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL)
        } else if (detectorSensor != null) {
            stepSensor = 1
            sensorManager!!.registerListener(this, detectorSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Sensor mode: 0 means step counter, 1 means step detector, and -1 means no sensor was
     * registered.
     */
    private var stepSensor = -1
    override fun onSensorChanged(event: SensorEvent) {
        if (stepSensor == 0) {
            // Example: the first event reads 1000, which becomes the baseline and adds nothing. A
            // reading of 1005 gives thisStepCount 5 and adds 5 − 0 = 5. A reading of 1008 then
            // gives 8 and adds 8 − 5 = 3.
            val tempCount = event.values[0].toInt()
            if (!hasRecord) {
                hasRecord = true
                hasStepCount = tempCount
            } else {
                val thisStepCount = tempCount - hasStepCount
                currentStep += (thisStepCount - previousStepCount)
                previousStepCount = thisStepCount
            }
            saveStepData()
        } else if (stepSensor == 1) {
            // Each detector event with value 1.0 counts as a single step.
            if (event.values[0] == 1.0f) {
                currentStep++
                saveStepData()
            }
        }

    }

    /**
     * 保存步数数据
     */
    private fun saveStepData() {
        ThreadUtils.getSinglePool().submit {
            run {
                MMKV.mmkvWithID("StepProcessKV", MMKV.MULTI_PROCESS_MODE)
                    .also { processKv ->
                        val lastTime = processKv.decodeLong("lastTime", 0)
                        //计算时间差
                        val delayTime = dateDiff(lastTime, System.currentTimeMillis())
                        // dateDiff is in seconds, so a write needs 16 or more seconds since the
                        // stored lastTime.
                        if (delayTime > 15) {
                            var curDataByDate =
                                stepDataDao?.getCurDataByDate(TimeUtil.getCurrentDate())
                            // When today has no row yet (a new day), the count starts again
                            // from 0 and only the row is added. lastStep and lastTime keep their
                            // old values.
                            if (curDataByDate == null) {
                                currentStep = 0
                                curDataByDate = StepEntity()
                                curDataByDate.curDate = TimeUtil.getCurrentDate()
                                curDataByDate.steps = currentStep.toString()
                                stepDataDao?.apply {
                                    addNewData(curDataByDate)
                                }
                            } else {
                                var lastStep = processKv.decodeInt("lastStep", 0)
                                // 每次最多累加 33 步
                                if (currentStep - lastStep > 33) {
                                    lastStep += 33
                                    currentStep = lastStep
                                    curDataByDate.steps = lastStep.toString()
                                    processKv.encode(
                                        "lastStep",
                                        lastStep
                                    )
                                } else {
                                    curDataByDate.steps = currentStep.toString()
                                    processKv.encode(
                                        "lastStep",
                                        currentStep
                                    )
                                }
                                LogUtils.d("当前步数：$currentStep----上一次步数：$lastStep---相差：${delayTime}秒")
                                stepDataDao?.apply {
                                    updateCurData(curDataByDate)
                                }
                                // These writes happen only after a successful update, which makes
                                // lastTime the start of the next 15-second window.
                                processKv.encode(TimeUtil.getCurrentDate(), currentStep)
                                processKv.encode("lastTime", System.currentTimeMillis())

                            }
                        }
                    }
            }
        }
        // This runs on the calling thread right after the submit, so the title can show
        // currentStep before the background task adjusts or resets it.
        setStepBuilder()
    }

    /**
     * Each timestamp is truncated to whole seconds before subtracting. For example, 1999 ms and
     * 3000 ms give 3 − 1 = 2, although only 1.001 s passed.
     */
    fun dateDiff(time: Long, now: Long): Long {
        // 获得两个时间的秒数差
        return now / 1000 - time / 1000
    }
    /**
     * 更新通知栏上步数
     */
    private fun setStepBuilder() {
        // Until onStartCommand has set builder, the safe calls make the chain a no-op, while
        // nfIntent must already be non-null.
        builder?.setContentIntent(
            PendingIntent.getActivity(
                this, 0, nfIntent!!, 0
            )
        )
            ?.setLargeIcon(
                BitmapFactory.decodeResource(
                    this.resources,
                    R.mipmap.app_log
                )
            )
            ?.setContentTitle("今日步数${currentStep}步")
            ?.setSmallIcon(R.mipmap.app_log)
            ?.setContentText("加油，要记得勤加运动哦")
        val notification = builder?.build()
        notificationManager?.notify(110, notification)
    }

    /**
     * Accuracy changes are ignored; only onSensorChanged changes the count.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the foreground notification.
        stopForeground(true)
        // This receiver and the sensor listener were registered in onCreate and must be released here.
        unregisterReceiver(mInfoReceiver)
        sensorManager?.unregisterListener(this)
    }

    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }
}
