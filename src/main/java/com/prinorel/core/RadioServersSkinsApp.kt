/*
 * Application class that sets up app-wide services at startup and exposes the application context
 * and the Room database through its companion object. The constructor records the instance, so
 * applicationContext() works once the app object exists. onCreate then loads the local feed JSON,
 * builds the database, initializes Firebase and registers the OneSignal handlers for received and
 * opened notifications.
 */
package com.prinorel.core

import android.content.Context
import androidx.multidex.MultiDexApplication
import androidx.room.Room
import com.google.firebase.FirebaseApp
import com.norlazo.FeedManager
import com.norlazo.utils.AppModelHelper
import com.onesignal.OneSignal
import com.radioservers.core.NotificationOpenedHandler
import com.prinorel.core.room.AppDatabase
import com.prinorel.core.services.ChromeCastPlayerService
import timber.log.Timber

class RadioServersSkinsApp : MultiDexApplication() {

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())

        FeedManager.load(this, getString(R.string.local_json))

        // With destructive migration, a schema version change drops and recreates the tables
        // instead of failing, and their stored rows are lost.
        db = Room.databaseBuilder(this,
                AppDatabase::class.java, AppDatabase.DB_NAME)
                .fallbackToDestructiveMigration().build()

        FirebaseApp.initializeApp(this)

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(NotificationReceivedHandler())
                .setNotificationOpenedHandler(NotificationOpenedHandler())
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert)
                .init()

        // The value is read and thrown away, so this line runs only for what the property's getter
        // or initializer does.
        if (AppModelHelper.hasChromeCast()) {
            // if chrome cast exists start manager
            ChromeCastPlayerService.chromeCastManager
        }

    }

    companion object {

        var wasLaunchedFromNotification = false

        private var instance: RadioServersSkinsApp? = null
        /**
         * Stays null until onCreate builds the database, so callers of appDatabase must handle
         * null.
         */
        private var db: AppDatabase? = null

        fun applicationContext(): Context {
            // Throws if called before the application object has been constructed.
            return instance!!.applicationContext
        }

        val appDatabase: AppDatabase?
            get() = db

    }

}
