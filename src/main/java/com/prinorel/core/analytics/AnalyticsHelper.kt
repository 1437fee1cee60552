/*
 * Sends analytics events to Firebase. Each event's category, action and label become parameters of
 * a single app_event event.
 */
package com.prinorel.core.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.prinorel.core.RadioServersSkinsApp

object AnalyticsHelper {

    /**
     * Created on first use of this object, which needs the application instance to exist already.
     */
    private var firebaseAnalytics: FirebaseAnalytics =
            FirebaseAnalytics.getInstance(RadioServersSkinsApp.applicationContext())

    fun screenName(name: String) {
    }

    fun fireEvent(event: AnalyticsEvent) {
        val bundle = Bundle()
        bundle.putString("event_category", event.category)
        bundle.putString("event_action", event.action)
        bundle.putString("event_label", event.label)
        firebaseAnalytics.logEvent("app_event", bundle)
    }

}
