/*
 * Runs three user journeys through the live app against a fresh copy of the stub server data:
 * playing a station with its player page, notification, volume and play/stop button; the
 * recent-songs list and its timed refresh; and switching to the other station. The methods run in
 * name order, t1 to t3. Only t1 saves a station choice, so t2 and t3 start MainActivity directly
 * and rely on the choice and player state that t1 left. tearDown stops each test's server so the
 * next startServer copies clean data.
 */
package com.prinorel.core.services

import android.app.NotificationManager
import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.fragments.MultiStationsFragment
import com.prinorel.core.ui.fragments.RadioPlayerFragment
import com.prinorel.core.ui.fragments.RecentSongsFragment
import com.prinorel.core.ui.views.AudioControlBtn
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.SharedPrefsHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 3, 4 and 5: the radio player, recent songs and stations (in order: the app's state lives for the class). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PlayerJobsTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    private fun state() = PlayerStateService.getValue()

    /**
     * Collects the text of every view with the given id under the list, in layout order, so only
     * rows the RecyclerView has attached are counted.
     */
    private fun texts(rcv: RecyclerView, id: Int) =
            AppHarness.allViews(rcv).filter { it.id == id }.map { (it as TextView).text.toString() }

    /**
     * Searches every state recorded since recordStates, not just the current value, and matches on
     * the stream or episode URL carried in podCastUri.
     */
    private fun playing(states: List<PlayerState>, url: String) =
            states.any { it.state == PlayerState.State.Playing && it.podCastUri.toString() == url }

    @Test
    fun t1_mainStartPlaysTheStationStreamAndThePlayerPageFollowsIt() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        val states = AppHarness.recordStates()
        val main = AppHarness.launchToMain()

        val stream = "http://127.0.0.1:8765/streams/station0.wav"
        assertTrue(AppHarness.waitFor { playing(states, stream) })
        val loading = states.indexOfFirst { it.state == PlayerState.State.Loading }
        val playing = states.indexOfFirst { it.state == PlayerState.State.Playing }
        // indexOfFirst gives -1 when no Loading was seen, and the range rejects that. For example,
        // Loading at 2 and Playing at 5 passes, but Loading at -1 or at 6 fails.
        assertTrue(loading in 0 until playing)
        assertEquals(ContentType.Radio, states[playing].contentType)

        val page = AppHarness.pickDrawerEntry(main, "Listen Live Now") as RadioPlayerFragment
        val view = page.requireView()
        // The track title comes from the server's song history in the background, so it is polled
        // for up to ten virtual seconds.
        assertTrue(AppHarness.waitFor(10_000) { view.findViewById<TextView>(R.id.track_title_tv).text == "City Lights" })
        assertEquals("The Night Owls", view.findViewById<TextView>(R.id.track_artist_tv).text)

        // the playback notification shows the newest song
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // single() also fails if no playback notification has been posted, or if more than one
        // has.
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals("City Lights", posted.extras.getCharSequence("android.title").toString())
        assertEquals("The Night Owls", posted.extras.getCharSequence("android.text").toString())

        // the volume slider sets the music volume
        view.findViewById<SeekBar>(R.id.skbVolume).progress = 3
        val audio = main.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The slider's progress is used directly as the music stream's volume index: progress 3
        // gives volume 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // the button follows the state: stop while the radio plays, and then stops it
        val button = view.findViewById<AudioControlBtn>(R.id.playing_state_btn)
        // The state is set to Playing by hand so the icon check does not depend on whether the
        // stream is still playing. idle() runs the queued main-thread work that redraws the
        // button.
        PlayerStateService.updateState(PlayerState(ContentType.Radio, PlayerState.State.Playing))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.drawable.ic_stop_white, AppHarness.drawableRes(button))
        button.performClick()
        assertTrue(AppHarness.waitFor(2_000) { state()?.state == PlayerState.State.Idle })
        assertEquals(R.drawable.ic_play_arrow_white, AppHarness.drawableRes(button))

        // and plays it again
        states.clear()
        button.performClick()
        assertTrue(AppHarness.waitFor { playing(states, stream) })
    }

    @Test
    fun t2_recentSongsListTheServersHistoryAndRefreshEvery25Seconds() {
        AppHarness.startServer()
        val main = AppHarness.startMain()
        val page = AppHarness.pickDrawerEntry(main, "Recent Songs") as RecentSongsFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.song_list_rcv)
        assertTrue(AppHarness.waitFor(10_000) { texts(list, R.id.song_title_tv).isNotEmpty() })
        assertEquals(listOf("City Lights", "River Road", "Morning Light"), texts(list, R.id.song_title_tv))

        // The line is appended to the copied history file that the server reads. Waiting 26
        // virtual seconds covers one 25 s refresh, and the new song must then head the list.
        File(AppHarness.dataDir, "history/station0.txt").appendText("Night Drive|Anna Vale|\n")
        assertTrue(AppHarness.waitFor(26_000) { texts(list, R.id.song_title_tv).firstOrNull() == "Night Drive" })
    }

    @Test
    fun t3_pickingTheOtherStationSavesItReloadsSongsAndRestartsMain() {
        AppHarness.startServer()
        val main = AppHarness.startMain()
        val page = AppHarness.pickDrawerEntry(main, "Stations") as MultiStationsFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.stations_list_rcv)
        // A short idle wait lets the adapter bind its station rows before their buttons are read.
        AppHarness.waitFor(200) { false }
        val buttons = AppHarness.allViews(list).filter { it.id == R.id.station_selector_btn }.map { it as Button }
        // The first station shows Playing because t1 saved station 0.
        assertEquals(listOf("Playing", "Play"), buttons.map { it.text.toString() })

        // while the radio plays
        PlayerStateService.updateState(PlayerState(ContentType.Radio, PlayerState.State.Playing))
        val states = AppHarness.recordStates()
        buttons[1].performClick()
        assertEquals(1, SharedPrefsHelper.getInt(SharedPrefsHelper.PREF_KEYS.STATION_SELECTION, -1))
        // Only the restart intent is checked here; the new MainActivity is not built until
        // startMain below.
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // the SNS feed of station 1
        assertTrue(AppHarness.waitFor(10_000) { RecentSongsService.getLatest()?.title == "Higher Ground" })
        assertTrue(AppHarness.waitFor { playing(states, "http://127.0.0.1:8765/streams/station1.wav") })

        // The restarted activity builds its drawer from station 1's menu, so its first entry and
        // its fourth entry differ from station 0's.
        val restarted = AppHarness.startMain()
        assertEquals("Listen Live", AppHarness.drawerTitles(restarted).first())
        assertEquals("Sermons", AppHarness.drawerTitles(restarted)[3])
    }
}
