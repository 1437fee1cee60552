package com.radioservers.core

import android.content.Intent
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OneSignal
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.ui.SplashActivity

/**
 * Opening a push brings the app up from its launcher; the flag makes NavDrawerConfig open the
 * Notices page.
 */
class NotificationOpenedHandler : OneSignal.NotificationOpenedHandler {

    override fun notificationOpened(result: OSNotificationOpenResult?) {
        RadioServersSkinsApp.wasLaunchedFromNotification = true

        val context = RadioServersSkinsApp.applicationContext()
        context.startActivity(Intent(context, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }
}
