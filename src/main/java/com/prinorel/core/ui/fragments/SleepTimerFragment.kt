/*
 * Lets the user pick an hours, minutes and seconds countdown and drives the shared
 * SleepTimerHelper, which holds the absolute deadline and calls back with the time remaining. A
 * single button both starts and cancels, choosing by its current text. update() swaps the pickers
 * for a running countdown label, and reset() brings the pickers back. The fragment is the helper's
 * callback only while it is resumed. On resume it redraws from the stored deadline, so a timer
 * started earlier is still shown.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.utils.SleepTimerHelper
import com.prinorel.core.utils.getDrawableWithTint

import java.util.concurrent.TimeUnit

class SleepTimerFragment : BaseMenuFragment(), SleepTimerHelper.Callback {

    // Create general layout
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sleep_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set colors
        val roundedBgDrawable =
                getDrawableWithTint(R.drawable.set_alarm_button_bg, AppColorHelper.primaryColor)
        if (roundedBgDrawable != null) {
            val startCancelButton = requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
            startCancelButton.background = roundedBgDrawable
        }

        // The handler acts on the button's visible text, so the "START" and "CANCEL" strings
        // written in update() and reset() must match these branches exactly; any other text makes
        // the click do nothing.
        requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn).setOnClickListener {
            val btn = it as Button
            when (btn.text) {
                "START" -> startSleepTimer()
                "CANCEL" -> cancel()
                else -> {
                }
            }
        }

        // set up the hour picker
        val hourPicker = requireView().findViewById<NumberPicker>(R.id.hour_picker)
        hourPicker.minValue = 0
        // With 10 hours plus at most 60 minutes and 60 seconds, the largest pick is 11h 02m. That
        // stays under the 12-hour cutoff in update(), so any timer started here is displayed.
        hourPicker.maxValue = 10 //maximum value of hour picker
        hourPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            updateCountdownLabel()
        }

        // set up the minutes picker
        val minPicker = requireView().findViewById<NumberPicker>(R.id.min_picker)
        minPicker.minValue = 0
        // Both 0 and 60 are allowed, so for example 0h 60m 0s is accepted and adds up to one hour
        // in startSleepTimer().
        minPicker.maxValue = 60 //maximum value of min picker
        minPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            updateCountdownLabel()
        }

        // set up the seconds picker
        val secPicker = requireView().findViewById<NumberPicker>(R.id.sec_picker)
        secPicker.minValue = 0
        secPicker.maxValue = 60 //maximum value of seconds picker
        secPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            updateCountdownLabel()
        }
    }

    /**
     * Mirrors the picker values into the label as zero-padded hh:mm:ss while the user chooses; for
     * example 1, 5 and 9 give "01:05:09".
     */
    private fun updateCountdownLabel() {
        val label = requireView().findViewById<TextView>(R.id.sleep_countdown_tv)
        if (label != null) {
            // Set string in time format
            val hourPicker = requireView().findViewById<NumberPicker>(R.id.hour_picker)
            val minPicker = requireView().findViewById<NumberPicker>(R.id.min_picker)
            val secPicker = requireView().findViewById<NumberPicker>(R.id.sec_picker)
            val timeString = String.format("%02d:%02d:%02d", hourPicker.value, minPicker.value, secPicker.value)
            label.text = timeString
        }
    }

    /**
     * Registers for ticks and, if a deadline is stored (positive), draws the remaining time at
     * once instead of waiting for the next callback.
     */
    override fun onFragmentResumed() {
        SleepTimerHelper.callback = this

        if (SleepTimerHelper.sleepTimeoutMillis > 0)
            update(SleepTimerHelper.sleepTimeoutMillis - System.currentTimeMillis())
    }

    /**
     * Dropping the callback stops the helper from calling update() and touching this view while
     * the fragment is paused.
     */
    override fun onFragmentPaused() {
        SleepTimerHelper.callback = null
    }

    private fun startSleepTimer() {
        val hourPicker = requireView().findViewById<NumberPicker>(R.id.hour_picker)
        val minPicker = requireView().findViewById<NumberPicker>(R.id.min_picker)
        val secPicker = requireView().findViewById<NumberPicker>(R.id.sec_picker)

        // Adds everything up in milliseconds; for example 1h 30m 15s = 3,600,000 + 1,800,000 +
        // 15,000 = 5,415,000 ms.
        var countdownTime = TimeUnit.HOURS.toMillis(hourPicker.value.toLong())

        countdownTime += TimeUnit.MINUTES.toMillis(minPicker.value.toLong())
        countdownTime += TimeUnit.SECONDS.toMillis(secPicker.value.toLong())

        // Check if a time is actually picked
        if (countdownTime == 0L) {
            Toast.makeText(context, "Please pick a time", Toast.LENGTH_SHORT).show()
            return
        }

        // Stores an absolute wall-clock deadline rather than a duration, so onFragmentResumed()
        // can work out deadline minus now. The deadline has to be set before
        // initSleepTimerRunnable() is called.
        SleepTimerHelper.sleepTimeoutMillis = System.currentTimeMillis() + countdownTime
        SleepTimerHelper.initSleepTimerRunnable()
    }

    override fun update(timeRemaining: Long) {
        // Remaining times over 12 hours are ignored and the screen is left as it is.
        if (timeRemaining > TimeUnit.HOURS.toMillis(12)) return

        val timePickerLayout = requireView().findViewById<LinearLayout>(R.id.time_picker_rl)
        timePickerLayout.visibility = View.INVISIBLE

        val label = requireView().findViewById<TextView>(R.id.sleep_countdown_tv)
        label.visibility = View.VISIBLE

        val cancelButton = requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
        cancelButton.text = "CANCEL"

        if (label != null) {

            // Splits the time by taking whole hours, then total minutes minus the whole-hour
            // minutes, then total seconds minus the whole-minute seconds. For 5,415,000 ms that is
            // 1 hour, 90 - 60 = 30 minutes and 5415 - 5400 = 15 seconds, shown as "01:30:15".
            val hour = TimeUnit.MILLISECONDS.toHours(timeRemaining)
            val minute =
                TimeUnit.MILLISECONDS.toMinutes(timeRemaining) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(
                                timeRemaining
                        )
                )
            val second =
                TimeUnit.MILLISECONDS.toSeconds(timeRemaining) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                                timeRemaining
                        )
                )

            label.text = String.format("%02d:%02d:%02d", hour, minute, second)
        }
    }

    /**
     * When the time runs out, the picking UI is restored first and then the helper is told to
     * cancel.
     */
    override fun sleepTimerTimedOut() {
        reset()
        SleepTimerHelper.cancel()
    }

    /**
     * A user cancel stops the helper before the UI is reset, the opposite order from
     * sleepTimerTimedOut().
     */
    private fun cancel() {
        SleepTimerHelper.cancel()
        reset()
    }

    /**
     * Puts the screen back into picking mode. The button reads "START" again so the next click
     * starts a timer, the pickers are shown and zeroed, and the countdown label is hidden.
     */
    private fun reset() {
        val startButton = requireView().findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
        startButton.text = "START"

        val timePickerLayout = requireView().findViewById<LinearLayout>(R.id.time_picker_rl)
        timePickerLayout.visibility = View.VISIBLE

        val label = requireView().findViewById<TextView>(R.id.sleep_countdown_tv)
        label.visibility = View.GONE

        if (label != null)
            label.text = "00:00"

        val hourPicker = requireView().findViewById<NumberPicker>(R.id.hour_picker)
        hourPicker.value = 0

        val minPicker = requireView().findViewById<NumberPicker>(R.id.min_picker)
        minPicker.value = 0

        val secPicker = requireView().findViewById<NumberPicker>(R.id.sec_picker)
        secPicker.value = 0
    }

    companion object {
        fun newInstance(): SleepTimerFragment {
            return SleepTimerFragment()
        }
    }
}
