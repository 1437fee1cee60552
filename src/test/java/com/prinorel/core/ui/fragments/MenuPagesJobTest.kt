/*
 * Tests the drawer pages of MainActivity: web pages, alarm, sleep timer and social buttons. Before
 * each test, setUp starts the stub server, chooses station 0 and launches to the main screen;
 * tearDown stops the server afterwards. Each test opens a page with pickDrawerEntry, casts the
 * current fragment to its expected type and then drives its views. Results are checked through
 * shared prefs, the AlarmManager shadow, player states recorded by AppHarness, or intents read
 * through started(). Switching to another entry and back builds a fresh page, which is how
 * re-opened pages are checked.
 */
package com.prinorel.core.ui.fragments

import android.app.AlarmManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.utils.SharedPrefsHelper
import com.prinorel.core.utils.SharedPrefsHelper.PREF_KEYS
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Jobs 7, 8, 9 and 11: web pages, alarm, sleep timer, social. */
@RunWith(RobolectricTestRunner::class)
class MenuPagesJobTest {
    /**
     * Set anew in setUp before every test.
     */
    private lateinit var main: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        main = AppHarness.launchToMain()
    }

    @After
    fun tearDown() = AppHarness.stopServer()

    /** The next activity the app started, from the application or from the activity. */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity ?: shadowOf(main).nextStartedActivity

    @Test
    fun webPagesOpenTheirUrlAndTheFeaturedEntryShowsItsBackground() {
        val page = AppHarness.pickDrawerEntry(main, "Schedule") as WebViewFragment
        assertEquals("http://127.0.0.1:8765/pages/schedule.html",
                shadowOf(page.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)

        val featured = AppHarness.pickDrawerEntry(main, "This Week") as WebViewFragment
        assertEquals("http://127.0.0.1:8765/pages/featured.html",
                shadowOf(featured.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // single throws unless exactly one view in the whole window carries this id.
        val background = AppHarness.allViews(main.window.decorView).single { it.id == R.id.background_container } as ImageView
        // The background image arrives asynchronously, so this waits up to ten seconds for a
        // drawable.
        assertTrue(AppHarness.waitFor(10_000) { background.drawable != null })

        // Donate opens no page of its own; it starts an external ACTION_VIEW instead.
        AppHarness.pickDrawerEntry(main, "Donate")
        val browser = started()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.example.org/donate", browser.dataString)
    }

    @Test
    fun alarmIsStoredScheduledFiresTheRadioAndCanBeCancelled() {
        val page = AppHarness.pickDrawerEntry(main, "Alarm") as AlarmFragment
        val view = page.requireView()
        assertTrue(view.findViewById<TextView>(R.id.tvCurH2).text.isNotEmpty())
        val picker = view.findViewById<TimePicker>(R.id.timePicker)
        // Sets the picker to 7:30 before tapping Set.
        picker.hour = 7
        picker.minute = 30
        view.findViewById<Button>(R.id.btnSet).performClick()

        // A default of -1 makes a missing key fail the check instead of passing as zero.
        assertEquals(7, SharedPrefsHelper.getInt(PREF_KEYS.HOUR, -1))
        assertEquals(30, SharedPrefsHelper.getInt(PREF_KEYS.MIN, -1))
        assertTrue(SharedPrefsHelper.getBoolean(PREF_KEYS.ALARM_SET))
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // single requires exactly one scheduled alarm; a duplicate schedule fails here.
        val alarm = shadowOf(alarmManager).scheduledAlarms.single()
        // The trigger time is read back in the local calendar, so hour and minute can be compared
        // with the picker values.
        val at = Calendar.getInstance().apply { timeInMillis = alarm.triggerAtTime }
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(30, at.get(Calendar.MINUTE))
        // The trigger must lie in the future. For example, if the test runs at 09:00, 7:30 has
        // already passed today and the alarm falls at 7:30 tomorrow.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis())

        // reopened, the page shows the set alarm with the picker locked
        val reopened = AppHarness.pickDrawerEntry(main, "Sleep Timer").let { AppHarness.pickDrawerEntry(main, "Alarm") as AlarmFragment }
        // With an alarm set, the same button becomes the cancel action.
        assertEquals("Cancel Alarm", reopened.requireView().findViewById<Button>(R.id.btnSet).text)
        assertFalse(reopened.requireView().findViewById<TimePicker>(R.id.timePicker).isEnabled)

        // a page whose view is gone while it stays (detached) stops its clock, and restarts it
        AppHarness.crashes.clear()
        // Detaching destroys the page's view but keeps the fragment. For six seconds any clock
        // update that touched the view would crash, and attach then rebuilds the view.
        main.supportFragmentManager.beginTransaction().detach(reopened).commitNow()
        AppHarness.waitFor(6_000) { false }
        main.supportFragmentManager.beginTransaction().attach(reopened).commitNow()
        assertEquals(emptyList<Throwable>(), AppHarness.crashes)

        // the alarm fires: the radio starts and the alarm is used up
        val states = AppHarness.recordStates()
        // Sends the alarm's PendingIntent directly, as AlarmManager would when it fires.
        alarm.operation!!.send()
        // Waits with the harness's default timeout for the player to report Playing.
        assertTrue(AppHarness.waitFor { states.any { it.state == PlayerState.State.Playing } })
        // Firing clears the flag, so a fired alarm no longer counts as set.
        assertFalse(SharedPrefsHelper.getBoolean(PREF_KEYS.ALARM_SET))

        // cancelling removes a set alarm
        reopened.requireView().findViewById<Button>(R.id.btnSet).performClick()
        // After the tap, the AlarmManager shadow must hold no alarms.
        assertEquals(0, shadowOf(alarmManager).scheduledAlarms.size)
    }

    @Test
    fun sleepTimerRefusesZeroCountsDownStopsPlaybackAndResets() {
        val page = AppHarness.pickDrawerEntry(main, "Sleep Timer") as SleepTimerFragment
        val view = page.requireView()
        val button = view.findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
        // Starting with every picker at zero is refused with a toast, and nothing starts.
        button.performClick()
        assertEquals("Please pick a time", ShadowToast.getTextOfLatestToast())

        // Three seconds on the seconds picker.
        view.findViewById<NumberPicker>(R.id.sec_picker).value = 3
        button.performClick()
        AppHarness.waitFor(1_000) { false }
        assertEquals("CANCEL", button.text)
        assertEquals(View.VISIBLE, view.findViewById<TextView>(R.id.sleep_countdown_tv).visibility)
        // The countdown reads hours, minutes and seconds, so with under ten seconds left it starts
        // with "00:00:0".
        assertTrue(view.findViewById<TextView>(R.id.sleep_countdown_tv).text.startsWith("00:00:0"))
        // The picker row is INVISIBLE rather than GONE while the timer runs.
        assertEquals(View.INVISIBLE, view.findViewById<LinearLayout>(R.id.time_picker_rl).visibility)

        // at zero playback gets Stop (the player goes idle) and the page resets
        val states = AppHarness.recordStates()
        // (the deadline is wall-clock time: the waiting takes three real seconds)
        assertTrue(AppHarness.waitFor(30_000) { states.any { it.state == PlayerState.State.Idle } })
        // Once playback has stopped, the button is back to START.
        assertEquals("START", button.text)

        // the page opened again while the timer runs shows it, and CANCEL resets at once
        view.findViewById<NumberPicker>(R.id.min_picker).value = 5
        // Starts a five-minute timer, which is still running when the page is rebuilt below.
        button.performClick()
        AppHarness.waitFor(1_000) { false }
        // Going to Alarm and back gives a fresh Sleep Timer page; it must pick up the running
        // timer.
        val again = AppHarness.pickDrawerEntry(main, "Alarm").let { AppHarness.pickDrawerEntry(main, "Sleep Timer") as SleepTimerFragment }.requireView()
        val cancel = again.findViewById<Button>(R.id.start_cancel_sleep_timer_btn)
        assertEquals("CANCEL", cancel.text)
        // Five minutes counting down reads like 00:04:59, hence the "00:0" prefix.
        assertTrue(again.findViewById<TextView>(R.id.sleep_countdown_tv).text.startsWith("00:0"))
        cancel.performClick()
        assertEquals("START", cancel.text)
        // Cancelling also resets the minute picker to zero.
        assertEquals(0, again.findViewById<NumberPicker>(R.id.min_picker).value)
    }

    @Test
    fun socialButtonsAreColouredByTypeAndOpenTheMatchingApp() {
        val page = AppHarness.pickDrawerEntry(main, "Social") as SocialFragment
        // Collects the container's children directly, in layout order.
        val buttons = (page.requireView().findViewById<LinearLayout>(R.id.social_btns_container_ll)).let { ll ->
            (0 until ll.childCount).map { ll.getChildAt(it) }
        }
        // Labels appear in the order of the station's social items in the feed.
        assertEquals(listOf("Our website", "Facebook", "Text the studio", "Email us", "Call the studio"),
                buttons.map { it.findViewById<TextView>(R.id.social_btn_label).text.toString() })
        // Background colour follows the item type; Facebook gets its own colour and icon.
        assertEquals(main.getColor(R.color.social_website), (buttons[0].background as ColorDrawable).color)
        assertEquals(main.getColor(R.color.social_facebook), (buttons[1].background as ColorDrawable).color)
        // drawableRes reads back which drawable resource the icon view was given.
        assertEquals(R.drawable.ic_social_facebook, AppHarness.drawableRes(buttons[1].findViewById(R.id.social_btn_ic)))

        buttons[0].performClick()
        // Each tap starts one intent, which started() consumes, so every check sees only the
        // latest tap.
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("https://www.example.org", it.dataString) }
        buttons[2].performClick()
        // The text button opens an sms: URI with ACTION_VIEW, not a send intent.
        started()!!.let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals("sms:5550100", it.dataString) }
        buttons[3].performClick()
        started()!!.let {
            // Email goes through a chooser wrapping ACTION_SENDTO with a mailto: URI.
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val email = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SENDTO, email.action)
            assertEquals("mailto", email.data!!.scheme)
            assertEquals("studio@example.org", email.data!!.schemeSpecificPart)
        }
        buttons[4].performClick()
        started()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel://5550199", it.dataString) }
        assertNotNull(page)
    }
}
