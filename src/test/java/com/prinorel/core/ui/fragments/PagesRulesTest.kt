/*
 * Checks the rules behind the pages directly, mostly without opening any screen. Covered are HTML
 * stripping, external links, alarm time rollover, social colours and icons, notice order and seen
 * state, the notice dialog, podcast feed merging, shout-out upload results and the shout-out send
 * rules. Feed is a small in-test PodcastListInterface handed to PodCastService.update. upload
 * turns the asynchronous request into a blocking call returning true, false or null. Only the
 * podcast and shout-out tests start the stub server.
 */
package com.prinorel.core.ui.fragments

import android.app.AlarmManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import com.norlazo.models.SocialItem
import com.norlazo.models.SocialItemType
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.network.requests.RequestCallback
import com.prinorel.core.network.requests.UploadShoutOutRequest
import com.prinorel.core.network.responses.podcasts.PodcastInterface
import com.prinorel.core.network.responses.podcasts.PodcastListInterface
import com.prinorel.core.network.responses.podcasts.soundcloud.SoundCloudPodcastList
import com.prinorel.core.room.entities.Notice
import com.prinorel.core.services.AlarmReceiver
import com.prinorel.core.services.PodCastService
import com.prinorel.core.services.StationManager
import com.norlazo.utils.AppModelHelper
import com.prinorel.core.utils.getColorResFromType
import com.prinorel.core.utils.getIconResFromType
import com.prinorel.core.utils.launchExternalWebPage
import com.prinorel.core.utils.stripHtml
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The rules under the menu pages, notices, podcasts and shout-out. */
@RunWith(RobolectricTestRunner::class)
class PagesRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = AppHarness.stopServer()

    @Test
    fun htmlIsStrippedAndTheEscapedAmpersandRestored() {
        // Tags are removed and %26amp; becomes a plain ampersand, so "<b>Faith %26amp; Hope</b>"
        // gives "Faith & Hope".
        assertEquals("Faith & Hope", "<b>Faith %26amp; Hope</b>".stripHtml())
        // A null receiver gives null rather than an empty string.
        assertNull(null.stripHtml())
    }

    @Test
    fun externalPagesNeedAValidUrlAndGetAScheme() {
        // An empty string and text that is not a URL both start no activity.
        launchExternalWebPage("")
        launchExternalWebPage("not a url")
        assertNull(shadowOf(app).nextStartedActivity)
        launchExternalWebPage("www.example.org")
        assertEquals("http://www.example.org", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun alarmForAnHourPassedTodayIsSetForTomorrow() {
        // A time one minute in the past.
        val past = Calendar.getInstance().apply { add(Calendar.MINUTE, -1) }
        AlarmReceiver.setAlarm(app, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val delay = alarm.triggerAtTime - System.currentTimeMillis()
        // A passed time rolls to tomorrow. At 10:00:30, asking for 09:59 gives 09:59 the next day,
        // about 23 h 58 min away, which lies inside (23 h, 24 h].
        assertTrue(delay > TimeUnit.HOURS.toMillis(23) && delay <= TimeUnit.HOURS.toMillis(24))
        AlarmReceiver.setAlarm(app, -1, 0)
        // After a call with hour -1, still exactly one alarm is scheduled.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test
    fun socialColourAndIconFollowTypeAndHost() {
        val youtube = SocialItem("Y", SocialItemType.WEB_PAGE, "https://youtube.com/x")
        // A YouTube web page gets the twitter colour resource but its own YouTube icon, so colour
        // and icon are chosen separately.
        assertEquals(R.color.social_twitter, getColorResFromType(youtube))
        assertEquals(R.drawable.ic_social_youtube, getIconResFromType(youtube))
        val site = SocialItem("W", SocialItemType.WEB_PAGE, "https://radio.example.org")
        assertEquals(R.color.social_website, getColorResFromType(site))
        // A phone item gets the phone icon whatever its number.
        assertEquals(R.drawable.ic_social_phone, getIconResFromType(SocialItem("P", SocialItemType.PHONE_NUMBER, "1")))
    }

    @Test
    fun noticesAreListedNewestFirstAndOnlyThoseWithAMessageWaitToBeSeen() {
        val dao = RadioServersSkinsApp.appDatabase!!.noticesDao()
        // The fourth constructor value is the message: a notice with an empty message counts as
        // seen, one with text does not.
        val old = Notice("a", "Old", "first", "", "").apply { dateStamp = 1000 }
        val new = Notice("b", "New", "second", "Details", "").apply { dateStamp = 2000 }
        assertTrue(old.isSeen)
        assertFalse(new.isSeen)
        // The insert runs on its own thread and is joined, so both rows are in place before the
        // read below.
        Thread { dao.insertAll(old, new) }.apply { start(); join() }
        // Listed newest first by dateStamp: 2000 comes before 1000.
        assertEquals(listOf("New", "Old"), dao.all.blockingFirst().map { it.title })
    }

    @Test
    fun noticeDialogShowsTheBodyWhenThereIsNoMessageAndNoViewWithoutALink() {
        AppHarness.chooseStation(0)
        val main = AppHarness.startMain()
        val page = AppHarness.pickDrawerEntry(main, "Notices") as NoticesFragment
        // Calls the click handler directly with a notice that has neither a message nor a link.
        page.onClicked(Notice("c", "Plain", "Just the body", "", ""))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Just the body", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Without a link, the View button is hidden (GONE).
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility)
    }

    /**
     * Each title becomes a podcast whose streamUrl is "feedUrl/title". hasContent is false only
     * for an empty title list.
     */
    private class Feed(override val feedUrl: String, val titles: List<String>) : PodcastListInterface {
        override fun hasContent() = titles.isNotEmpty()
        override fun fetchPodcasts() = titles.map { t ->
            object : PodcastInterface {
                override val title = t
                override val description = null
                override val imageUrl = null
                override val streamUrl = "$feedUrl/$t"
            }
        }
    }

    @Test
    fun podcastFeedsOfTheCurrentStationAreMergedByUrl() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        // each section of the station current when the service starts
        val station = StationManager.getCurrentStation().stationInd
        // The set of feed URLs of every on-demand section of the current station.
        val sections = (0 until AppModelHelper.countOnDemandSections(station)).map { AppModelHelper.getPodcastFeedUrl(station, it) }.toSet()
        // Waits until the service's map has exactly those URLs as keys, no more and no fewer.
        assertTrue(AppHarness.waitFor(20_000) { PodCastService.getValue()?.keys == sections })
        // a response for a known feed replaces its entry; a new feed is added beside the others
        val before = PodCastService.getValue()!!.mapValues { it.value.content.size }
        // A list whose feedUrl matches a known key replaces that entry's content outright.
        PodCastService.update(Feed(sections.first()!!, listOf("Replaced")))
        // An unknown URL is added as a new key beside the others.
        PodCastService.update(Feed("http://127.0.0.1:8765/podcasts/other/rss.xml", listOf("Other")))
        val after = PodCastService.getValue()!!
        assertEquals(listOf("Replaced"), after[sections.first()]!!.content.map { it.title })
        assertEquals(sections.size + 1, after.size)
        (sections - sections.first()).forEach { assertEquals(before[it], after[it]!!.content.size) }
        // An empty SoundCloud list reports no content and yields an empty podcast list.
        assertFalse(SoundCloudPodcastList().hasContent())
        assertTrue(SoundCloudPodcastList().fetchPodcasts().isEmpty())
    }

    /**
     * Returns the value passed to onSuccess. An error or a five-second timeout leaves null.
     */
    private fun upload(url: String, file: File): Boolean? {
        var result: Boolean? = null
        val done = CountDownLatch(1)
        UploadShoutOutRequest(url, null, file).addCallback(object : RequestCallback<Boolean> {
            override fun onSuccess(result0: Boolean) { result = result0; done.countDown() }
            override fun onError(e: Exception) { done.countDown() }
        }).execute()
        // The await result is ignored; a timeout simply returns whatever result holds, null if
        // nothing arrived.
        done.await(5, TimeUnit.SECONDS)
        return result
    }

    @Test
    fun shoutOutUploadIsTrueOnlyFor2xxAndNothingIsSentWithoutARecordingOrNameForStationTwo() {
        AppHarness.startServer()
        val file = File.createTempFile("shout", ".m4a").apply { writeBytes(ByteArray(8)) }
        // The upload path gives true. An unknown path must give false through onSuccess, because
        // an error would leave null.
        assertEquals(true, upload("http://127.0.0.1:8765/shoutout/upload", file))
        assertEquals(false, upload("http://127.0.0.1:8765/nowhere", file))

        AppHarness.chooseStation(1)
        val main = AppHarness.startMain()
        val page = AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment
        // With no recording file present, Send only shows the toast below.
        page.requireView().findViewById<Button>(R.id.send_in_btn).performClick()
        assertEquals("No shout out found to send in.", ShadowToast.getTextOfLatestToast())

        // station two asks no name: the recording goes straight up
        File(main.getExternalFilesDir(null), ShoutOutFragment.SHOUT_OUT_FILENAME).writeBytes(ByteArray(16))
        // Going to Alarm and back gives a fresh page that sees the recording written just above.
        val again = AppHarness.pickDrawerEntry(main, "Alarm").let { AppHarness.pickDrawerEntry(main, "Shout-Out") as ShoutOutFragment }
        again.requireView().findViewById<Button>(R.id.send_in_btn).performClick()
        // No name dialog appears for station two; the upload starts at once.
        assertNull(ShadowDialog.getLatestDialog())
        // Polls until the upload's success toast is the latest one.
        assertTrue(AppHarness.waitFor(10_000) { ShadowToast.getTextOfLatestToast() == "Thanks for sharing!" })
    }
}
