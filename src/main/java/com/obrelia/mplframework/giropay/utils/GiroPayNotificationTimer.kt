/*
 * Runs one countdown at a time for a giropay set-up that is waiting on the bank.
 * initCountdownTimer cancels any running countdown and builds a new one, but only
 * startCountDownTimer starts it. Each reminder is posted under the same id, so it replaces the one
 * before it. onFinish raises the shared timeout flag, while onCountDownTimerStop cancels without
 * raising it.
 */
package com.obrelia.mplframework.giropay.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import androidx.core.app.NotificationCompat
import com.obrelia.mpl.common.config.ConfigManager
import com.obrelia.mplframework.R
import com.obrelia.mplframework.giropay.view.MplOneStepAwayGiroPayPaymentActivity
import com.obrelia.mplframework.utils.AppConfigConstants
import com.obrelia.mplframework.utils.AppFlagHolder
import com.sydalio.android.`$InternalALPlugin`

/**
 * The time the user has to confirm a giropay set-up with the bank: every notification interval
 * (framework.giropayOnboardingCallbackTimeout1, seconds) a notification reminds of it and opens
 * the one-step-away page with the bank's link; when the session timeout
 * (giropayOnboardingCallbackTimeout2, seconds) has passed, the set-up has timed out
 * (AppFlagHolder.isGiroPaySessionTimeout). One countdown runs at a time.
 */
class GiroPayNotificationTimer private constructor() {

    private var timer: CountDownTimer? = null

    fun initCountdownTimer(context: Context, deepLink: String?) {
        onCountDownTimerStop()
        // The timer and its notifications keep only the application context, not the screen that
        // passed it in.
        val appContext = context.applicationContext
        // The config values are seconds: with the defaults, 300 and 900, interval is 300000 ms and
        // timeout is 900000 ms.
        val interval = 1000L * ConfigManager.getInteger(AppConfigConstants.FRAMEWORK, AppConfigConstants.GIRO_PAY_NOTIFICATION_INTERVAL, 300)
        val timeout = 1000L * ConfigManager.getInteger(AppConfigConstants.FRAMEWORK, AppConfigConstants.GIRO_PAY_SESSION_TIMEOUT, 900)
        timer = object : CountDownTimer(timeout, interval) {
            // With the defaults the threshold is 900000 − 150000 = 750000 ms. The start tick, near
            // 900000 ms left, posts nothing, and a tick near 600000 ms left posts a reminder. Half
            // an interval leaves room for timer lag.
            override fun onTick(millisUntilFinished: Long) {
                // The first tick comes at the start; the reminders follow it.
                if (millisUntilFinished < timeout - interval / 2) {
                    notifyUser(appContext, deepLink)
                }
            }

            override fun onFinish() {
                AppFlagHolder.getInstance().isGiroPaySessionTimeout = true
                // Cleared so that a later startCountDownTimer does nothing until
                // initCountdownTimer builds a new timer.
                timer = null
            }
        }
    }

    fun startCountDownTimer() {
        // Does nothing when no timer has been built, or after it has finished or been stopped.
        timer?.start()
    }

    fun onCountDownTimerStop() {
        timer?.cancel()
        timer = null
    }

    private fun notifyUser(context: Context, deepLink: String?) {
        val channel = `$InternalALPlugin`.getStringNoDefaultValue(context, R.string.notification_channel_id)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(channel, `$InternalALPlugin`.getStringNoDefaultValue(context, R.string.notification_name),
                NotificationManager.IMPORTANCE_DEFAULT)
        )
        // NEW_TASK is needed because the activity starts from a notification, outside any task.
        // FLAG_UPDATE_CURRENT replaces the extras of a pending intent already made with request
        // code 0, so a tap carries the latest link.
        val open = Intent(context, MplOneStepAwayGiroPayPaymentActivity::class.java)
            .putExtra("giroPayDeeplink", deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.app_small_icon)
            .setContentText(`$InternalALPlugin`.getStringNoDefaultValue(context, R.string.giropay_reminder_notification))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val NOTIFICATION_ID = 4711
        private var instance: GiroPayNotificationTimer? = null

        @JvmStatic
        fun getInstance(): GiroPayNotificationTimer? {
            // Created on the first call and kept for the process, so every caller shares one
            // timer.
            if (instance == null) {
                instance = GiroPayNotificationTimer()
            }
            return instance
        }
    }
}
