/*
 * Shows a splash image, loaded from the splash_image_url string when it is not empty or else the
 * bundled drawable, and at the same time subscribes to the app feed. Whether the feed delivers a
 * value or fails, the activity tries a Splash pre-roll. When attemptPreRoll returns false, it
 * calls preRollComplete itself. preRollComplete then opens MainActivity and finishes, but not
 * before SPLASH_PRE_DELAY has passed since onCreate. The start time, the feed subscription and the
 * handler are shared between these steps and onDestroy.
 */
package com.prinorel.core.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.norlazo.FeedManager
import com.prinorel.core.R
import com.prinorel.core.services.AppFeedService
import com.prinorel.core.utils.PreRollHelper
import com.squareup.picasso.Picasso
import io.reactivex.observers.DisposableObserver
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    // Kept so onDestroy can dispose the feed subscription.
    private var disposableObserver: DisposableObserver<String>? = null
    // Milliseconds since the epoch, set once in onCreate and read by preRollComplete.
    private var timeActivityFirstShown: Long = 0
    // Created along with the activity, so it uses the main thread's looper and the delayed proceed
    // runs there.
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // An empty URL skips Picasso entirely; otherwise the bundled splash is both placeholder
        // and error image.
        if (!TextUtils.isEmpty(getString(R.string.splash_image_url))) {
            Picasso.with(this).load(getString(R.string.splash_image_url)).error(R.drawable.splash).placeholder(R.drawable.splash).fit().into(splash_imv)
        } else {
            splash_imv.setImageResource(R.drawable.splash)
        }

        // Recorded before the feed fetch starts, so the feed wait counts toward the minimum splash
        // time.
        timeActivityFirstShown = System.currentTimeMillis()

        appFeedFetch()
    }

    override fun preRollComplete() {
        super.preRollComplete()

        // Keep the splash on screen for at least SPLASH_PRE_DELAY
        val elapsed: Long = System.currentTimeMillis() - timeActivityFirstShown
        // With 3000 ms already elapsed, this is false and the next screen opens at once.
        if (elapsed < SPLASH_PRE_DELAY) {
            // For example, at 500 ms elapsed the post waits 2000 - 500 = 1500 ms.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    proceed()
                }
            }, (SPLASH_PRE_DELAY - elapsed))
        } else {
            proceed()
        }
    }

    // A splash that goes before moving on (left or rotated) neither hears the feed nor starts the
    // next screen later.
    override fun onDestroy() {
        disposableObserver?.dispose()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Opens MainActivity and finishes, so Back does not return to the splash.
    private fun proceed() {
        startActivity(Intent(baseContext, MainActivity::class.java))
        finish()
    }

    private fun appFeedFetch() {
        disposableObserver = AppFeedService.observerFeed(object : DisposableObserver<String>() {
            // Takes no action; only onNext and onError move the splash on.
            override fun onComplete() {}

            override fun onNext(update: String) {
                // The feed value is handed to FeedManager before any pre-roll is tried.
                FeedManager.updateIfNecessary(this@SplashActivity, update)

                if (!attemptPreRoll(PreRollHelper.PreRollTrigger.Splash)) {
                    preRollComplete()
                }
            }

            override fun onError(e: Throwable) {
                // A failed feed takes the same path as a delivered one, so the splash still moves
                // on.
                e.printStackTrace()

                if (!attemptPreRoll(PreRollHelper.PreRollTrigger.Splash)) {
                    preRollComplete()
                }
            }
        })
    }

    companion object {

        /**
         * Minimum splash time in milliseconds.
         */
        private const val SPLASH_PRE_DELAY: Long = 2000
    }
}
