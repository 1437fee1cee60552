/*
 * Checks the rules beneath the player journeys by driving PlayerService with start intents and
 * reading its ExoPlayer, audio-focus listener and notifications directly. It also covers
 * StationManager's index bounds, the progress and seek helpers while idle or casting, an empty
 * songs refresh, and the play button's icons. The methods run in name order, t1 to t6: t1 needs
 * the station left unchosen, and later tests share the player state and the service instance that
 * AppHarness keeps. command queues an intent, and the waitFor inside it lets
 * AppHarness.deliverServices pass the intent to the service.
 */
package com.prinorel.core.services

import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.AudioManager
import com.google.android.exoplayer2.SimpleExoPlayer
import com.prinorel.core.AppHarness
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.ui.views.AudioControlBtn
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.firePodProgressToggleAction
import com.prinorel.core.utils.fireSeekToAction
import com.norlazo.FeedManager
import com.prinorel.core.R
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The rules under the player jobs (in order: the app's state lives for the class). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PlayerRulesTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    /**
     * Each command sends PodCast content and the first episode's URL unless the extras block
     * overrides them. The 100 ms wait lets deliverServices create the service on first use and run
     * onStartCommand.
     */
    private fun command(action: PlayerAction, extras: Intent.() -> Unit = {}) {
        RuntimeEnvironment.getApplication().startService(Intent(RuntimeEnvironment.getApplication(), PlayerService::class.java)
                .putExtra(PlayerService.EXTRA_ACTION, action).putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.PodCast)
                .putExtra(PlayerService.EXTRA_SOURCE_URL, "http://127.0.0.1:8765/podcasts/morning/ep1.wav").apply(extras))
        AppHarness.waitFor(100) { false }
    }

    /**
     * Reads the service's private exoPlayer field by name. This throws if the service has been
     * destroyed, because playerService is then null.
     */
    private fun player() = ReflectionHelpers.getField<SimpleExoPlayer>(AppHarness.playerService!!.get(), "exoPlayer")

    @Test
    fun t1_firstLaunchWithTwoStationsIsNotChosenAndIndicesPastTheCountChangeNothing() {
        // No station has been saved yet, so the station counts as not chosen. Index 5 is past the
        // station count, so it leaves both the flag and station 0 unchanged.
        assertTrue(StationManager.stationNotChosen)
        StationManager.changeStation(5)
        assertTrue(StationManager.stationNotChosen)
        assertEquals(0, StationManager.getCurrentStation().stationInd)
        StationManager.changeStation(1)
        assertFalse(StationManager.stationNotChosen)
        assertEquals(1, StationManager.getCurrentStation().stationInd)
    }

    @Test
    fun t2_playerServiceHandlesPauseResumeSeekFocusLossAndStop() {
        AppHarness.startServer()
        command(PlayerAction.Play)
        // Recording starts after Play, so the checks below see only the states that follow it.
        val states = AppHarness.recordStates()
        command(PlayerAction.Pause)
        assertTrue(states.any { it.state == PlayerState.State.Paused })
        assertFalse(player().playWhenReady)
        command(PlayerAction.Resume)
        assertTrue(player().playWhenReady)
        command(PlayerAction.SeekTo) { putExtra(PlayerService.EXTRA_SEEK_TO_POSITION, 700L) }
        // The seek position is read back from the player itself, in the same units the intent
        // carried.
        assertEquals(700L, player().currentPosition)

        // a short loss of audio focus pauses, its return resumes
        val focus = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        assertFalse(player().playWhenReady)
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        assertTrue(player().playWhenReady)

        command(PlayerAction.Stop)
        // Stop makes the service stop itself. deliverServices then destroys it and clears
        // playerService, so a later command builds a new instance.
        assertNull(AppHarness.playerService)
        assertEquals(PlayerState.State.Idle, states.last().state)
    }

    @Test
    fun t3_progressAndSeekAreSkippedWhileIdleOrCasting() {
        val app = RuntimeEnvironment.getApplication()
        PlayerStateService.updateState(PlayerState(null, PlayerState.State.Idle))
        firePodProgressToggleAction(true)
        fireSeekToAction(10)
        PlayerStateService.updateState(PlayerState(ContentType.PodCast, PlayerState.State.Playing, viaChromeCast = true))
        firePodProgressToggleAction(true)
        fireSeekToAction(10)
        // Neither the idle state nor casting may start the service, so no intent is left in the
        // queue after all four calls.
        assertNull(shadowOf(app).nextStartedService)
        PlayerStateService.updateState(PlayerState(ContentType.PodCast, PlayerState.State.Playing))
        fireSeekToAction(10)
        // Once the podcast plays locally, the seek helper sends the position; the -1 default would
        // show that the extra is missing.
        assertEquals(10L, shadowOf(app).nextStartedService.getLongExtra(PlayerService.EXTRA_SEEK_TO_POSITION, -1))
    }

    @Test
    fun t4_recentSongsWithoutContentKeepTheList() {
        AppHarness.startServer()
        StationManager.changeStation(0)
        assertTrue(AppHarness.waitFor(10_000) { RecentSongsService.getLatest()?.title == "City Lights" })
        // The history file is emptied. After a full 25 s refresh, the three songs loaded earlier
        // must still be listed, so an empty reply does not clear the list.
        File(AppHarness.dataDir, "history/station0.txt").writeText("")
        AppHarness.waitFor(26_000) { false }
        assertEquals(3, RecentSongsService.getValue()!!.size)
    }

    @Test
    fun t5_playButtonIconsFollowTheStateAndContrastWithTheTint() {
        val context = RuntimeEnvironment.getApplication()
        val dark = AudioControlBtn(context)
        dark.update(PlayerState.State.Playing)
        assertEquals(R.drawable.ic_stop_white, AppHarness.drawableRes(dark))
        dark.update(PlayerState.State.Loading)
        assertTrue(dark.drawable is CircularProgressDrawable)

        // Only the tint colour in the feed text is swapped. Buttons built after updateIfNecessary
        // pick the black icon set for it.
        val light = File("stubs/station-server/data/feed.json").readText().replace("\"playerControlsTintColor\": \"#B71C1C\"", "\"playerControlsTintColor\": \"#FFEB3B\"")
        FeedManager.updateIfNecessary(context, light)
        val bright = AudioControlBtn(context)
        bright.update(PlayerState.State.Paused)
        assertEquals(R.drawable.ic_play_arrow_black, AppHarness.drawableRes(bright))
    }

    @Test
    fun t6_aStickyRestartWithoutIntentIsTakenAndAPodcastAfterRadioKeepsItsTitle() {
        AppHarness.startServer()
        val restarted = Robolectric.buildService(PlayerService::class.java).create()
        // A sticky restart reaches onStartCommand with a null intent, and the service must accept
        // it and return START_STICKY.
        assertEquals(Service.START_STICKY, (restarted.get() as Service).onStartCommand(null, 0, 1))
        restarted.destroy()

        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Reads the title of the notification with id 234, or null if that notification is not
        // posted.
        fun title() = notifications.getNotification(234)?.extras?.getCharSequence("android.title")?.toString()
        command(PlayerAction.Play) { putExtra(PlayerService.EXTRA_CONTENT_TYPE, ContentType.Radio) }
        // During radio playback, the notification title follows the newest song from the songs
        // service.
        assertTrue(AppHarness.waitFor(10_000) { title() != null && title() == RecentSongsService.getLatest()?.title })
        command(PlayerAction.Play) { putExtra(PlayerService.EXTRA_PODCAST_TITLE, "Monday wake-up") }
        // A songs reload during podcast playback must not replace the episode title. The 200 ms
        // wait gives any late update time to land before the check.
        RecentSongsService.reload()
        assertTrue(AppHarness.waitFor(10_000) { RecentSongsService.getLatest() != null })
        AppHarness.waitFor(200) { false }
        assertEquals("Monday wake-up", title())
    }
}
