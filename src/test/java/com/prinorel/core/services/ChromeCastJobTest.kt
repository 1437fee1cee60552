package com.prinorel.core.services

import androidx.appcompat.widget.Toolbar
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.models.view_models.Podcast
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import com.prinorel.core.utils.fireRadioAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 14: Chromecast, driven through the callback as the cast manager calls it. */
@RunWith(RobolectricTestRunner::class)
class ChromeCastJobTest {

    @Test
    fun castSessionMirrorsTheReceiverAndTakesThePlayerActions() {
        AppHarness.chooseStation(0)
        val main = AppHarness.startMain()
        // the feed has an appId: the cast button is in the menu, and the app runs on without Play services
        assertNotNull(main.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.media_route_menu_item))
        assertNotNull(ChromeCastPlayerService.chromeCastManager)

        val radio = ChromeCastPlayerService.getStreamMediaInfo()
        assertEquals("http://127.0.0.1:8765/streams/station0.wav", radio.contentId)
        assertEquals("Station One FM", radio.metadata!!.getString(MediaMetadata.KEY_TITLE))
        ChromeCastPlayerService.chromeCastStateChange(MediaStatus.PLAYER_STATE_PLAYING)
        val playing = PlayerStateService.getValue()!!
        assertEquals(PlayerState.State.Playing, playing.state)
        assertEquals(ContentType.Radio, playing.contentType)
        assertTrue(playing.viaChromeCast)

        // while casting, the app's play goes to the receiver, not to PlayerService
        val app = RuntimeEnvironment.getApplication()
        while (shadowOf(app).nextStartedService != null) Unit
        fireRadioAction(PlayerAction.Play)
        assertNull(shadowOf(app).nextStartedService)

        // the receiver going idle from playing fires the tagged Stop
        PlayerAction.Stop.tag = null
        ChromeCastPlayerService.chromeCastStateChange(MediaStatus.PLAYER_STATE_IDLE)
        assertEquals("ChromeCastPlayerService", PlayerAction.Stop.tag)
        assertEquals(PlayerState.State.Idle, PlayerStateService.getValue()!!.state)

        // an episode to cast is loaded as the next media
        ChromeCastPlayerService.setPodCastToCast(Podcast("Monday wake-up", "News", null, "http://127.0.0.1:8765/podcasts/morning/ep1.wav"))
        val episode = ChromeCastPlayerService.getStreamMediaInfo()
        assertEquals("http://127.0.0.1:8765/podcasts/morning/ep1.wav", episode.contentId)
        assertEquals("Monday wake-up", episode.metadata!!.getString(MediaMetadata.KEY_TITLE))
        assertEquals(ContentType.PodCast, ChromeCastPlayerService.currentPlayingContent)

        ChromeCastPlayerService.onSessionEnded()
        assertFalse(PlayerStateService.getValue()!!.viaChromeCast)
        assertEquals(ContentType.Null, PlayerStateService.getValue()!!.contentType)
    }
}
