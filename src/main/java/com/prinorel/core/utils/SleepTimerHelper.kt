/*
 * Counts down to an absolute wall-clock deadline on a shared Handler. It reports the remaining
 * time to the callback about once a second and fires a stop action when the deadline passes.
 * Callers set sleepTimeoutMillis before calling initSleepTimerRunnable. cancel removes the pending
 * tick and resets the deadline.
 */
package com.prinorel.core.utils

import android.os.Handler

object SleepTimerHelper {
    private val handler = Handler()

    var callback: Callback? = null
    private var sleepTimerRunnable: Runnable? = null
    var sleepTimeoutMillis = 0L

    fun initSleepTimerRunnable() {
        // Ticks once per second until the timeout is reached
        sleepTimerRunnable = Runnable {
            // sleepTimeoutMillis is a System.currentTimeMillis instant, so if it is left at 0 the
            // first tick times out at once.
            val timeRemaining = sleepTimeoutMillis - System.currentTimeMillis()
            if (timeRemaining <= 0) {
                timedOut()
            } else {
                callback?.update(timeRemaining)
                handler.postDelayed(sleepTimerRunnable, 1000)
            }
        }
        handler.post(sleepTimerRunnable)
    }

    fun cancel() {
        handler.removeCallbacks(sleepTimerRunnable)
        sleepTimerRunnable = null
        sleepTimeoutMillis = 0L
    }

    internal fun timedOut() {
        PlayerAction.Stop.apply {
            tag = "SleepTimerHelper"
            fireContentAgnosticAction(this)
        }
        callback?.sleepTimerTimedOut()
    }

    interface Callback {
        fun update(timeRemaining: Long)
        fun sleepTimerTimedOut()
    }
}
