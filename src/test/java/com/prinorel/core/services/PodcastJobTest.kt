/*
 * Follows the on-demand podcast path as a user would: open the section from the drawer, wait for
 * its episode list, tap the first episode, then check the playback state, the notification, the
 * progress display and the seek. Progress and seeking go through PlayerService, so the seek check
 * reads the intent queued for it. Each run starts its own server copy, and tearDown stops it.
 */
package com.prinorel.core.services

import android.app.NotificationManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.ui.fragments.PodcastFragment
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Job 6: on-demand podcasts. */
@RunWith(RobolectricTestRunner::class)
class PodcastJobTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    @Test
    fun sectionListsItsEpisodesAndTappingOnePlaysItWithProgressAndSeeking() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        val main = AppHarness.launchToMain()

        // two sections: an expandable entry
        AppHarness.pickDrawerEntry(main, "On Demand")
        val page = AppHarness.pickDrawerEntry(main, "Morning Show") as PodcastFragment
        assertEquals("Morning Show", main.title)
        val list = page.requireView().findViewById<RecyclerView>(R.id.podcasts_rcv)
        fun texts(id: Int) = AppHarness.allViews(list).filter { it.id == id }.map { (it as TextView).text.toString() }
        // The episode list is fetched from the server, so the wait allows up to 20 virtual
        // seconds.
        assertTrue(AppHarness.waitFor(20_000) { texts(R.id.podcast_title_tv).size == 2 })
        assertEquals(listOf("Monday wake-up", "Tuesday wake-up"), texts(R.id.podcast_title_tv))
        assertEquals("News, weather and the first songs of the week.", texts(R.id.podcast_desc_tv)[0])

        val states = AppHarness.recordStates()
        // Row 0 is the first episode, which is Monday wake-up, played from ep1.wav.
        list.getChildAt(0).performClick()
        val episode = "http://127.0.0.1:8765/podcasts/morning/ep1.wav"
        assertTrue(AppHarness.waitFor {
            states.any { it.state == PlayerState.State.Playing && it.contentType == ContentType.PodCast && it.podCastUri.toString() == episode }
        })
        val posted = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Monday wake-up", posted.extras.getCharSequence("android.title").toString())

        // progress comes from the player each second
        val seekBar = page.requireView().findViewById<SeekBar>(R.id.podcast_progress_skb)
        // The bar's max is set from the player's duration once a progress update arrives. The text
        // then shows position and length in mm:ss, both equal here.
        assertTrue(AppHarness.waitFor(10_000) { seekBar.max == 2000 })
        assertEquals("00:02 / 00:02", page.requireView().findViewById<TextView>(R.id.podcast_position_tv).text)

        // a seek moves playback
        seekBar.progress = 500
        // Setting progress from code does not call onStopTrackingTouch, so the listener is read
        // from the SeekBar's private field and called as if the user had let go.
        ReflectionHelpers.getField<SeekBar.OnSeekBarChangeListener>(seekBar, "mOnSeekBarChangeListener").onStopTrackingTouch(seekBar)
        // peekNextStartedService leaves the seek intent queued rather than taking it off the
        // queue.
        val seek = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService()
        assertEquals(PlayerAction.SeekTo, seek.getSerializableExtra(PlayerService.EXTRA_ACTION))
        assertEquals(500L, seek.getLongExtra(PlayerService.EXTRA_SEEK_TO_POSITION, -1))
    }
}
