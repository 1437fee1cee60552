/*
 * Stores each incoming push notification as a Notice row. The OneSignal received callback takes
 * the message and URL extras from the payload's additional data. It then inserts the notice from a
 * coroutine, so the database write runs off the calling thread.
 */
package com.prinorel.core

import com.onesignal.OSNotification
import com.onesignal.OneSignal
import com.prinorel.core.room.entities.Notice
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class NotificationReceivedHandler : OneSignal.NotificationReceivedHandler {

    override fun notificationReceived(notification: OSNotification) {

        Timber.v("notificationReceived: " + notification.toJSONObject())

        // Both extras default to empty when there is no additional data or when a key is missing.
        var extraMsg = ""
        var extraActionable = ""

        notification.payload?.additionalData?.let {
            extraMsg = it.optString(Notice.KEY_EXTRA_MSG, "")
            extraActionable = it.optString(Notice.KEY_EXTRA_URL, "")
        }

        GlobalScope.launch {
            // If the database has not been built yet, the null checks skip the insert and the
            // notice is not stored.
            RadioServersSkinsApp.appDatabase?.noticesDao()?.insertAll(
                    Notice(
                            notification.payload.notificationID,
                            notification.payload.title,
                            notification.payload.body,
                            extraMsg,
                            extraActionable
                    )
            )
        }
    }
}
