/*
 * Walks through the Shout-Out page against the stub server and checks what the page does. Entering
 * the page pauses the radio and leaving resumes it. The page plays the station's sample and
 * records after both permissions are granted. It plays the recording back and sends it with a
 * name, and it stops a recording that is still running when the page is left. Media is faked:
 * ShadowMediaPlayer plays only sources registered through playable, and the test writes the
 * recording file itself. NAME_ASCENDING runs t1 before t2, and t2 starts no server.
 */
package com.prinorel.core.ui.fragments

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.github.piasy.rxandroidaudio.AudioRecorder
import com.github.piasy.rxandroidaudio.RxAudioPlayer
import com.norlazo.FeedManager
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.services.PlayerStateService
import com.prinorel.core.utils.ContentType
import com.prinorel.core.utils.PlayerAction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 10: shout-out (in order: the app's state lives for the class). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class ShoutOutJobTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    /** The device's media: what MediaPlayer can play here. */
    private fun playable(source: String) =
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), ShadowMediaPlayer.MediaInfo(2000, 0))

    /**
     * Looks the button up in the page's current view on every call.
     */
    private fun button(page: ShoutOutFragment, id: Int) = page.requireView().findViewById<Button>(id)

    @Test
    fun t1_listenRecordPlayBackAndSendTheShoutOut() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        val main = AppHarness.launchToMain()
        // entering the page pauses the playing radio
        PlayerStateService.updateState(PlayerState(ContentType.Radio, PlayerState.State.Playing))
        // The state above says the radio is playing, so entering the page must send Pause.
        val page = AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment
        assertEquals(PlayerAction.Pause, AppHarness.deliveredActions().last())

        // listen to the sample from the station server
        val sample = "http://127.0.0.1:8765/shoutout/sample.wav"
        // Without this registration the shadow player has no media info for the sample; it is
        // given a 2000 ms duration.
        playable(sample)
        button(page, R.id.listen_to_sample_btn).performClick()
        AppHarness.waitFor(500) { false }
        // The shared RxAudioPlayer must now be pointed at the sample URL.
        assertEquals(DataSource.toDataSource(sample), shadowOf(RxAudioPlayer.getInstance().mediaPlayer).dataSource)

        // record: permissions first
        button(page, R.id.record_btn).performClick()
        // Both permissions are requested together, in this order.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        AppHarness.answerPermissions(main, true)
        // Granting starts recording at once, and the button label changes.
        assertEquals("Stop Recording", button(page, R.id.record_btn).text)
        val recording = File(main.getExternalFilesDir(null), ShoutOutFragment.SHOUT_OUT_FILENAME)
        // Stands in for what the microphone wrote: 2048 known bytes whose size is checked after
        // the upload.
        recording.writeBytes(ByteArray(2048) { it.toByte() }) // what the microphone gave
        AppHarness.waitFor(1_500) { false }
        // Second tap stops recording; the record button is then disabled.
        button(page, R.id.record_btn).performClick()
        assertEquals("Record Your Voice", button(page, R.id.record_btn).text)
        assertFalse(button(page, R.id.record_btn).isEnabled)

        // play it back
        playable(recording.absolutePath)
        // Playback uses the recording's absolute path as its data source.
        button(page, R.id.playback_btn).performClick()
        AppHarness.waitFor(500) { false }
        assertEquals(DataSource.toDataSource(recording.absolutePath), shadowOf(RxAudioPlayer.getInstance().mediaPlayer).dataSource)

        // send it, with a name
        button(page, R.id.send_in_btn).performClick()
        // Send first shows a sheet asking for a name.
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<EditText>(R.id.shoutout_name_edt).setText("Dana")
        sheet.findViewById<Button>(R.id.shoutout_name_btn).performClick()
        assertTrue(AppHarness.waitFor(10_000) { ShadowToast.getTextOfLatestToast() == "Thanks for sharing!" })
        // The stub server keeps uploads under the harness data directory: the recording file, plus
        // a .name.txt file holding the name.
        val uploads = File(AppHarness.dataDir, "uploads").listFiles()!!
        val stored = uploads.single { it.name.endsWith(ShoutOutFragment.SHOUT_OUT_FILENAME) }
        // All 2048 bytes must have arrived.
        assertEquals(2048L, stored.length())
        assertEquals("Dana", uploads.single { it.name.endsWith(".name.txt") }.readText())

        // leaving the page resumes the radio
        AppHarness.pickDrawerEntry(main, "Alarm")
        // Leaving the page must send Resume.
        assertEquals(PlayerAction.Resume, AppHarness.deliveredActions().last())

        // a recording still running when the page goes is stopped
        val again = AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment
        // Permissions were granted earlier, so this tap starts recording straight away.
        button(again, R.id.record_btn).performClick()
        assertEquals("Stop Recording", button(again, R.id.record_btn).text)
        AppHarness.waitFor(1_500) { false }
        // The recorder reports 1 while recording and 0 once the page is left.
        assertEquals(1, AudioRecorder.getInstance().progress())
        AppHarness.pickDrawerEntry(main, "Alarm")
        assertEquals(0, AudioRecorder.getInstance().progress())
    }

    @Test
    fun t2_withTheServerDownTheUploadErrorIsShown() {
        // The server was stopped after t1 and is not started again, so the upload must fail.
        val main = AppHarness.startMain()
        // a recording from an earlier visit
        File(main.getExternalFilesDir(null), ShoutOutFragment.SHOUT_OUT_FILENAME).writeBytes(ByteArray(16))
        val page = AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment
        // Calls upload directly with a name, skipping the name sheet.
        page.upload("Dana")
        assertTrue(AppHarness.waitFor(10_000) {
            ShadowToast.getTextOfLatestToast() == "Your shout-out could not be sent. Please try again."
        })

        // a shout-out item without an upload address ends the attempt too
        FeedManager.updateIfNecessary(main, File("stubs/station-server/data/feed.json").readText()
                .replace("\"uploadURL\": \"http://127.0.0.1:8765/shoutout/upload\"", "\"uploadURL\": null"))
        // Opened again after the feed update, so the page reads the shout-out item without an
        // upload address.
        val noAddress = AppHarness.pickDrawerEntry(main, "Alarm").let { AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment }
        noAddress.upload("Dana")
        // The attempt ends straight away and the uploading overlay stays hidden.
        assertEquals(View.GONE, noAddress.requireView().findViewById<View>(R.id.uploading_overlay).visibility)
    }
}
