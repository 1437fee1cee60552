/*
 * Checks the Verse of the Day page. Verses come from the stub server and are shown in a
 * RecyclerView, and tapping a share icon requests storage permission. Once permission is granted,
 * the page starts a chooser that wraps an ACTION_SEND carrying a JPEG stored in MediaStore plus
 * the verse text. Both tests open the page from the drawer and click views found inside the list,
 * then finish with the shared assertChooserOffersTheVerse check. The first test also swaps the
 * verse data for an HTML error page and requires that no crash is recorded.
 */
package com.prinorel.core.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prinorel.core.AppHarness
import com.prinorel.core.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Job 13: Bible verses. */
@RunWith(RobolectricTestRunner::class)
class BibleVersesJobTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    @Test
    fun versesAreListedAndSharingAsksStorageThenOffersTheImageWithItsText() {
        AppHarness.startServer()
        // Station 0 is chosen before launch, so the page reads that station's verse feed.
        AppHarness.chooseStation(0)
        val main = AppHarness.launchToMain()
        val page = AppHarness.pickDrawerEntry(main, "Verse of the Day") as BibleVersesFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv)
        // Collects the text of every view with the given id in the list's view tree, in tree
        // order, so the list order matches the row order.
        fun texts(id: Int) = AppHarness.allViews(list).filter { it.id == id }.map { (it as TextView).text.toString() }
        // Rows are bound asynchronously, so this polls until both verse titles are present.
        assertTrue(AppHarness.waitFor(10_000) { texts(R.id.verse_title_tv).size == 2 })
        assertEquals(listOf("John 3:16", "Psalm 23:1"), texts(R.id.verse_title_tv))
        assertEquals("For God so loved the world\u2026", texts(R.id.verse_content_tv)[0].trim())

        // sharing asks for storage; granted, the image goes to MediaStore and a chooser offers it
        // with the verse text
        AppHarness.allViews(list).first { it.id == R.id.verse_share_imv }.performClick()
        // Exactly one permission, write storage, must have been requested.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // Grants the pending request; the share then goes ahead.
        AppHarness.answerPermissions(main, true)
        assertChooserOffersTheVerse(main)

        // an error page in place of the verse feed is no crash
        File(AppHarness.dataDir, "bible/verses.json").writeText("<html>Server error</html>")
        // Cleared first, so only crashes from the reload below count.
        AppHarness.crashes.clear()
        // Going to Alarm and back builds a fresh verses page, which fetches the data again.
        AppHarness.pickDrawerEntry(main, "Alarm").let { AppHarness.pickDrawerEntry(main, "Verse of the Day") }
        // Waits up to two seconds, stopping early if a crash shows up; the next line requires the
        // list to still be empty.
        AppHarness.waitFor(2_000) { AppHarness.crashes.isNotEmpty() }
        assertEquals(emptyList<Throwable>(), AppHarness.crashes)
    }

    /** Garbage collection runs while the image loads: the share still reaches the chooser. */
    private fun assertChooserOffersTheVerse(main: Activity) {
        // Filled in by the polling lambda below and read after the wait returns.
        var chooser: Intent? = null
        assertTrue(AppHarness.waitFor(5_000) {
            // Forces a collection on each poll, so the image load must survive garbage collection
            // while it runs.
            System.gc()
            // nextStartedActivity consumes each intent. Intents with the permission-request action
            // are dropped by takeIf, so polling continues until some other start appears.
            chooser = shadowOf(main).nextStartedActivity?.takeIf { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            chooser != null
        })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)
        assertEquals("For God so loved the world\u2026", send.getStringExtra(Intent.EXTRA_TEXT)!!.trim())
        assertTrue(send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media/"))
    }

    @Test
    fun refusingStorageTellsTheUserAndSharingAgainAllowedOffersTheImage() {
        AppHarness.startServer()
        val main = AppHarness.startMain()
        val page = AppHarness.pickDrawerEntry(main, "Verse of the Day") as BibleVersesFragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.bible_verses_list_rcv)
        // Waits only until at least one share icon exists; the verse text itself is not checked
        // here.
        assertTrue(AppHarness.waitFor(10_000) { AppHarness.allViews(list).any { it.id == R.id.verse_share_imv } })
        AppHarness.allViews(list).first { it.id == R.id.verse_share_imv }.performClick()
        // Denies the request; the page must answer with the toast below and start nothing.
        AppHarness.answerPermissions(main, false)
        assertEquals("You need to grant permissions to share verses.", ShadowToast.getTextOfLatestToast())

        // A second tap requests permission again, and granting it this time reaches the chooser.
        AppHarness.allViews(list).first { it.id == R.id.verse_share_imv }.performClick()
        AppHarness.answerPermissions(main, true)
        assertChooserOffersTheVerse(main)
    }
}
