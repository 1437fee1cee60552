/*
 * Drives the app from its splash screen to the main screen under Robolectric, against the local
 * stub server that each test starts through AppHarness. The stub server hands out a feed, which
 * the app saves in its files directory and loads into FeedManager. The tests then check what that
 * feed controls: the pre-roll dialog, the drawer entries, the toolbar colour and the advert
 * header. NAME_ASCENDING sorts the tests by their t1, t2 and t3 prefixes, which gives them a fixed
 * order.
 */
package com.prinorel.core.ui

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.norlazo.FeedManager
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import com.prinorel.core.services.StationManager
import com.prinorel.core.ui.fragments.VideoDialogFragment
import com.prinorel.core.ui.views.AdvertHeaderView
import org.junit.After
import org.junit.FixMethodOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs 1, 2 and 15: start and feed, pre-roll, adverts (in order: the app's state lives for the class). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class StartFeedTest {

    /**
     * The server is stopped after every test, so each test that needs it calls startServer itself.
     */
    @After
    fun tearDown() = AppHarness.stopServer()

    /**
     * A getter, so each read builds a new File. APP_FEED under filesDir is where start-up writes
     * the fetched feed.
     */
    private val savedFeed get() = File(RuntimeEnvironment.getApplication().filesDir, "APP_FEED")

    @Test
    fun t2_startFetchesLatestFeedSavesItAndOpensMainWithTheStationMenuInFeedColours() {
        AppHarness.startServer()
        val main = AppHarness.launchToMain()

        // Checks the raw saved text and the parsed model separately, so both the write and the
        // parse must have used the latest feed.
        assertTrue(savedFeed.readText().contains("\"configVersion\": \"2\""))
        assertEquals("2", FeedManager.getAppModel()?.configVersion)
        val titles = AppHarness.drawerTitles(main)
        // Only the first four drawer titles are compared, so the feed may add entries after them.
        assertEquals(listOf("Listen Live Now", "Stations", "Recent Songs", "On Demand"), titles.take(4))
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar background must be a ColorDrawable with exactly this ARGB value; any other
        // drawable type fails the cast.
        assertEquals(0xFFB71C1C.toInt(), (toolbar.background as ColorDrawable).color)
    }

    @Test
    fun t1_splashPlaysThePreRollAndStaysTwoSecondsBeforeMain() {
        AppHarness.startServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The result of waitFor is dropped here; the next line makes the real assertion once the
        // wait ends.
        AppHarness.waitFor(1_000) { splash.supportFragmentManager.findFragmentByTag("VideoDialogFragment") != null }
        assertNotNull(splash.supportFragmentManager.findFragmentByTag("VideoDialogFragment"))
        // While the pre-roll is still showing, the feed is already on disk and no activity has
        // been started yet.
        assertTrue(savedFeed.exists())
        assertNull(shadowOf(splash).nextStartedActivity)

        // the 2 s tone ends, the dialog goes and MainActivity follows
        assertTrue(AppHarness.waitFor(8_000) { shadowOf(splash).peekNextStartedActivity() != null })
        assertNull(splash.supportFragmentManager.findFragmentByTag("VideoDialogFragment"))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)

        // a splash left before the feed reaches it starts nothing later
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // A condition that is never true makes waitFor just let the full four seconds pass.
        AppHarness.waitFor(4_000) { false }
        assertNull(shadowOf(left.get()).nextStartedActivity)
    }

    @Test
    fun t3_stationWithAdvertShowsItsHtmlAndOneWithoutHidesTheHeader() {
        AppHarness.startServer()
        val main = AppHarness.launchToMain()
        val header = AppHarness.allViews(main.window.decorView).filterIsInstance<AdvertHeaderView>().single()
        assertEquals(View.VISIBLE, header.visibility)
        val webView = header.findViewById<WebView>(R.id.advert_wbv)
        // The advert header loads its HTML through loadDataWithBaseURL; the check looks for a
        // marker string inside that data.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("__oadest"))

        // After the switch to station index 1, a fresh MainActivity must hide its advert header
        // entirely (GONE rather than INVISIBLE).
        StationManager.changeStation(1)
        val second = AppHarness.startMain()
        val secondHeader = AppHarness.allViews(second.window.decorView).filterIsInstance<AdvertHeaderView>().single()
        assertEquals(View.GONE, secondHeader.visibility)
    }
}
