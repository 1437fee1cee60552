/*
 * Decides whether a pre-roll should play and keeps that decision state in memory in a singleton. A
 * trigger point asks shouldLaunchPreRoll. It says yes only if the app model from FeedManager has a
 * non-empty pre-roll audio or video value, no pre-roll has run yet, and the trigger's name equals
 * the preroll_trigger string resource. Callers must call preRollComplete after playing, so that
 * later triggers return false.
 */
package com.prinorel.core.utils

import android.text.TextUtils

import com.norlazo.FeedManager
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp

object PreRollHelper {
    private var trigger: PreRollTrigger? = null
    /**
     * Stays false until preRollComplete runs; while it is true, shouldLaunchPreRoll returns false
     * for every trigger.
     */
    var hasPreRollExecuted = false

    /**
     * The trigger is recorded whenever content exists and nothing has run yet, even when it does
     * not match; with the resource set to "PlayBtn", Splash and Main return false and only PlayBtn
     * returns true.
     */
    fun shouldLaunchPreRoll(trigger: PreRollTrigger): Boolean {
        if (hasPreRollContent() && hasPreRollExecuted.not()) {
            PreRollHelper.trigger = trigger
            val setTrigger = RadioServersSkinsApp.applicationContext().getString(R.string.preroll_trigger)
            return TextUtils.equals(trigger.toString(), setTrigger)
        }

        return false
    }

    fun preRollComplete() {
        hasPreRollExecuted = true
    }

    private fun hasPreRollContent(): Boolean {
        return TextUtils.isEmpty(FeedManager.getAppModel()?.preroll?.audio).not() ||
                TextUtils.isEmpty(FeedManager.getAppModel()?.preroll?.video).not()
    }

    enum class PreRollTrigger {
        Splash, Main, PlayBtn
    }


}
