package com.prinorel.core.ui

import com.norlazo.FeedManager
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** Job 1 with no network: the saved feed, else the bundled one; a failed pre-roll still goes on. */
@RunWith(RobolectricTestRunner::class)
class OfflineStartTest {

    @Test
    fun withoutNetworkTheAppGoesOnWithTheBundledFeedThenTheSavedOne() {
        val app = RuntimeEnvironment.getApplication()
        val main = AppHarness.launchToMain()

        assertEquals("1", FeedManager.getAppModel()?.configVersion)
        assertEquals("Listen Live", AppHarness.drawerTitles(main).first())
        val saved = File(app.filesDir, "APP_FEED")
        assertFalse(saved.exists())

        // a feed saved by an earlier start wins over the bundled asset
        saved.writeText(File("stubs/station-server/data/feed.json").readText())
        FeedManager.load(app, app.getString(R.string.local_json))
        assertEquals("2", FeedManager.getAppModel()?.configVersion)
    }
}
