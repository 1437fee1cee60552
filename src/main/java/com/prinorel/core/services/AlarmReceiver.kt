/*
 * Schedules a one-shot alarm at a given time of day that starts radio playback, and cancels it.
 * setAlarm builds a broadcast PendingIntent aimed at this receiver and registers it with
 * AlarmManager for the next occurrence of the given hour and minute. When it fires, onReceive
 * sends a Play action and clears the ALARM_SET preference. cancelAlarm rebuilds the same
 * PendingIntent so AlarmManager can match and cancel it, then sends a Stop action tagged with this
 * class's name. Nothing here reschedules the alarm after it fires.
 */
package com.prinorel.core.services

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat

import com.prinorel.core.R
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.fireContentAgnosticAction
import com.prinorel.core.utils.fireRadioAction

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    /**
     * Channel id shared by the notification builder and the channel created on Oreo and later.
     */
    private val CHANNEL_ID = "channel_01"

    override fun onReceive(context: Context, data: Intent) {
        fireRadioAction(PlayerAction.Play)

        // Cleared because each alarm fires only once.
        SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, false)
    }

    /**
     * Posts a high-importance, auto-cancelling notification that shows the message both as its
     * text and as expanded text.
     */
    private fun sendNotification(context: Context, messageBody: String) {
        val mBuilder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentText(messageBody)
                .setAutoCancel(true)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance)

            notificationManager.createNotificationChannel(channel)
        }

        // Fixed id 0, so each new notification from this method replaces the previous one.
        notificationManager.notify(0, mBuilder.build())
    }

    companion object {

        fun setAlarm(context: Context?, hourOfDay: Int, min: Int) {
            // An hour of -1 means no alarm time, so nothing is scheduled.
            if (hourOfDay == -1) {
                return
            }

            val i = Intent(context, AlarmReceiver::class.java)
            // Same intent and request code 0 as in cancelAlarm, so both build matching
            // PendingIntents; FLAG_CANCEL_CURRENT replaces any earlier one.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT)
            val calendar = Calendar.getInstance()
            val currentTime = System.currentTimeMillis()
            calendar.timeInMillis = currentTime
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, min)
            calendar.set(Calendar.SECOND, 0)
            // Check if it's before current time.
            if (currentTime >= calendar.timeInMillis) {
                calendar.add(Calendar.HOUR_OF_DAY, 24)
            }

            if (context != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // Exact alarms that also fire in idle mode on M and later, exact alarms on KitKat
                // and later, plain set on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }
            }
        }

        fun cancelAlarm(context: Context?) {
            val i = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT)
            if (context != null) {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                alarmManager.cancel(pendingIntent)
            }
            val action = PlayerAction.Stop
            // The tag marks this Stop as coming from the alarm.
            action.tag = AlarmReceiver::class.java.simpleName
            fireContentAgnosticAction(action)
        }
    }
}
