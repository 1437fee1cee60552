/*
 * Follows one push notice end to end. The test builds a OneSignal notification by hand and passes
 * it through the app's received and opened handlers. The received handler stores it in the Room
 * database. The opened handler starts SplashActivity, and the splash's next start is handed to a
 * MainActivity that opens on the Notices page. Tapping the row shows an AlertDialog and marks the
 * stored notice seen, and the dialog's positive button opens the notice's link.
 */
package com.prinorel.core.ui.fragments

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.onesignal.OSNotification
import com.onesignal.OSNotificationOpenResult
import com.onesignal.OSNotificationPayload
import com.prinorel.core.AppHarness
import com.prinorel.core.NotificationReceivedHandler
import com.prinorel.core.R
import com.prinorel.core.RadioServersSkinsApp
import com.prinorel.core.room.entities.Notice
import com.prinorel.core.ui.SplashActivity
import com.radioservers.core.NotificationOpenedHandler
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Job 12: push notices received, opened, listed and shown. */
@RunWith(RobolectricTestRunner::class)
class NoticesJobTest {

    @After
    fun tearDown() = AppHarness.stopServer()

    /**
     * Extras become the payload's additionalData JSON, which is where the Notice extra keys for
     * message and URL are placed.
     */
    private fun push(id: String, title: String, body: String, extras: Map<String, String>) = OSNotification().apply {
        displayType = OSNotification.DisplayType.Notification
        payload = OSNotificationPayload().also {
            it.notificationID = id
            it.title = title
            it.body = body
            it.additionalData = JSONObject(extras)
        }
    }

    /**
     * Blocks on the first emission of the DAO's stream, giving the rows as they are at that
     * moment.
     */
    private fun stored(): List<Notice> = RadioServersSkinsApp.appDatabase!!.noticesDao().all.blockingFirst()

    @Test
    fun receivedPushIsStoredOpeningItShowsNoticesAndTappingShowsAndMarksIt() {
        AppHarness.startServer()
        AppHarness.chooseStation(0)
        val received = push("n1", "Concert", "Saturday at the park", mapOf(Notice.KEY_EXTRA_MSG to "Doors open at 7", Notice.KEY_EXTRA_URL to "https://www.example.org/concert"))
        // Calls the handler directly, the way the push SDK would on receipt.
        NotificationReceivedHandler().notificationReceived(received)
        // Storing is asynchronous, so this polls until the one row exists.
        assertTrue(AppHarness.waitFor(10_000) { stored().size == 1 })
        assertEquals("Concert", stored()[0].title)
        // The seen flag is stored as an int, 0 until the notice is seen and 1 after.
        assertEquals(0, stored()[0].hasUserSeen)

        // opening the push brings the app up from its launcher, on the Notices page
        NotificationOpenedHandler().notificationOpened(OSNotificationOpenResult().apply { notification = received })
        // The opened handler starts the launcher from the application context, so the intent is
        // read from the application's shadow.
        val launch = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, launch.component?.className)
        // The launch intent is given to the splash so it can pass the notice on to the main
        // screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = mutableListOf<Intent>()
        // nextStartedActivity consumes each intent, so the first one found is kept in the list for
        // use after the wait.
        assertTrue(AppHarness.waitFor(15_000) { shadowOf(splash).nextStartedActivity?.let { next.add(it) }; next.isNotEmpty() })
        // MainActivity is built from the splash's own intent, which decides the opening page.
        val main = AppHarness.startMain(next[0])
        val page = main.supportFragmentManager.findFragmentById(R.id.fragment_container) as NoticesFragment
        assertEquals("Notices", main.title)

        val list = page.requireView().findViewById<RecyclerView>(R.id.notices_rcview)
        // Rows arrive asynchronously from the database.
        assertTrue(AppHarness.waitFor(10_000) { list.childCount == 1 })
        assertEquals(View.VISIBLE, list.visibility)
        val row = list.getChildAt(0)
        assertEquals("Concert", row.findViewById<TextView>(R.id.notice_title_tv).text)
        assertEquals("Saturday at the park", row.findViewById<TextView>(R.id.notice_body_tv).text)
        // Only the prefix is checked, since the rest of the text depends on when the notice was
        // received.
        assertTrue(row.findViewById<TextView>(R.id.notice_timestamp_tv).text.startsWith("Received "))

        // tapping shows the extra message with a View button, and marks the notice seen
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Doors open at 7", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Marking the notice seen is written asynchronously, so this polls the database.
        assertTrue(AppHarness.waitFor(10_000) { stored()[0].hasUserSeen == 1 })
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Gives the click 100 ms to start the browser intent.
        AppHarness.waitFor(100) { false }
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://www.example.org/concert", view.dataString)
    }
}
