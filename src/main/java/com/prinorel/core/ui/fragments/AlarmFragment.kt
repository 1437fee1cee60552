/*
 * Lets the user set or cancel one alarm time with a TimePicker while a clock on screen refreshes
 * every five seconds. The alarm state is stored in SharedPrefsHelper under ALARM_SET, HOUR and
 * MIN. onViewCreated reads it back, so the button label and the locked picker match what was
 * saved. The same button toggles the state through setAlarmClicked, which calls AlarmReceiver and
 * rewrites those prefs. updateClock replaces the calendar field on each call, so setAlarmClicked's
 * reset to the current time uses the time from the last clock tick.
 */
package com.prinorel.core.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import com.norlazo.utils.AppColorHelper
import com.prinorel.core.R
import com.prinorel.core.services.AlarmReceiver
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.getDrawableWithTint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

class AlarmFragment : BaseMenuFragment() {

    /**
     * Mirrors the saved ALARM_SET flag and decides whether the button sets the alarm or cancels
     * it.
     */
    private var isAlarmSet = false
    /**
     * Replaced on every updateClock call, so when another method reads it, it can be up to about
     * five seconds old.
     */
    private var calendar: Calendar = Calendar.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDrawableWithTint(R.drawable.set_alarm_button_bg, AppColorHelper.primaryColor)?.also {
            requireView().findViewById<Button>(R.id.btnSet).background = it
        }

        isAlarmSet = SharedPrefsHelper.getBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET)

        // The picker starts at the current time; these values are replaced by the saved time if an
        // alarm is set.
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var min = calendar.get(Calendar.MINUTE)

        // Called once here so the clock shows the time right away, instead of waiting for the
        // first interval tick five seconds later.
        updateClock()

        if (isAlarmSet) {
            // If nothing was saved, both default to 0, and the picker shows midnight.
            hour = SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.HOUR, 0)
            min = SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.MIN, 0)
            requireView().findViewById<Button>(R.id.btnSet).text = getString(R.string.Cancel_Alarm)
            // The picker stays locked while an alarm is set, so it keeps showing the saved time.
            requireView().findViewById<TimePicker>(R.id.timePicker).isEnabled = false
        }

        requireView().findViewById<TimePicker>(R.id.timePicker).currentHour = hour
        requireView().findViewById<TimePicker>(R.id.timePicker).currentMinute = min

        // Refreshes the clock every 5 seconds; held in disposables so it is cleared with the view
        // (onDestroyView) and started again with the next one.
        disposables.add(Observable.interval(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    updateClock()
                })

        activity?.setTitle(R.string.alarm_screen_title)

        requireView().findViewById<Button>(R.id.btnSet).setOnClickListener {
            setAlarmClicked()
        }
    }

    override fun onDestroyView() {
        // Clearing here stops the interval from calling updateClock after the view is gone, where
        // requireView would throw an IllegalStateException.
        disposables.clear()
        super.onDestroyView()
    }

    private fun setAlarmClicked() {
        if (isAlarmSet) {
            // Cancelling resets the UI and the flag, then writes false to prefs so the next
            // onViewCreated shows the unset state.
            AlarmReceiver.cancelAlarm(context)
            requireView().findViewById<Button>(R.id.btnSet).text = getString(R.string.Set_Alarm)
            requireView().findViewById<TimePicker>(R.id.timePicker).isEnabled = true
            isAlarmSet = false

            SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, false)

            // reset alarm to current time
            requireView().findViewById<TimePicker>(R.id.timePicker).currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            requireView().findViewById<TimePicker>(R.id.timePicker).currentMinute = calendar.get(Calendar.MINUTE)

        } else {
            requireView().findViewById<Button>(R.id.btnSet).text = resources.getString(R.string.Cancel_Alarm)
            requireView().findViewById<TimePicker>(R.id.timePicker).isEnabled = false
            isAlarmSet = true

            // TimePicker's currentHour is 0 to 23, so the 24-hour values are saved here and passed
            // to AlarmReceiver; ALARM_SET is written last.
            SharedPrefsHelper.setInt(SharedPrefsHelper.PREF_KEYS.HOUR, requireView().findViewById<TimePicker>(R.id.timePicker).currentHour)
            SharedPrefsHelper.setInt(SharedPrefsHelper.PREF_KEYS.MIN, requireView().findViewById<TimePicker>(R.id.timePicker).currentMinute)

            AlarmReceiver.setAlarm(context, requireView().findViewById<TimePicker>(R.id.timePicker).currentHour, requireView().findViewById<TimePicker>(R.id.timePicker).currentMinute)

            SharedPrefsHelper.setBoolean(SharedPrefsHelper.PREF_KEYS.ALARM_SET, true)
        }
    }

    /**
     * Splits the 12-hour time into four digit views plus an AM/PM label.
     */
    private fun updateClock() {
        calendar = Calendar.getInstance()
        // Calendar.HOUR runs 0 to 11; noon and midnight show as 12.
        var hour = (calendar.get(Calendar.HOUR).takeIf { it != 0 } ?: 12).toString()  // Use Calendar.HOUR for 12-hour format
        var minute = calendar.get(Calendar.MINUTE).toString()

        // Set AM/PM based on the current time
        requireView().findViewById<TextView>(R.id.tvCurAmPm).text =
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) "AM" else "PM"

        // A one-digit hour leaves the first view blank, while a one-digit minute is padded with 0;
        // for example, 9:05 PM gives "", "9", "0", "5".
        requireView().findViewById<TextView>(R.id.tvCurH1).text = if (hour.length == 1) "" else hour.substring(0, 1)
        requireView().findViewById<TextView>(R.id.tvCurH2).text = if (hour.length == 1) hour else hour.substring(1, 2)
        requireView().findViewById<TextView>(R.id.tvCurM1).text = if (minute.length == 1) "0" else minute.substring(0, 1)
        requireView().findViewById<TextView>(R.id.tvCurM2).text = if (minute.length == 1) minute else minute.substring(1, 2)
    }


    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of AlarmFragment.
         */
        fun newInstance(): AlarmFragment {
            return AlarmFragment()
        }
    }
}
