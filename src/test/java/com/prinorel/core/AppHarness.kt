package com.prinorel.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.services.PlayerService
import com.prinorel.core.services.PlayerStateService
import io.reactivex.observers.DisposableObserver
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import com.prinorel.core.ui.MainActivity
import com.prinorel.core.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import stationserver.StationServer
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Test helpers: the stub station server on a copy of its data folder, and the app started from its
 * launcher as a user starts it.
 */
object AppHarness {
    /** Rx timers (the 25 s songs refresh, clocks, tickers) follow the main looper's virtual clock. */
    val rxClock = TestScheduler()

    /** What would crash the app on a device: errors uncaught on a thread or left undelivered by Rx. */
    val crashes = mutableListOf<Throwable>()

    init {
        RxJavaPlugins.setComputationSchedulerHandler { rxClock }
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    var server: StationServer? = null
    lateinit var dataDir: File

    /** Saves a station choice, as an earlier run of the app would have. */
    fun chooseStation(index: Int) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SharedPrefsHelper_wemi", 0)
                .edit().putInt("STATION_SELECTION", index).commit()
    }

    fun drawableRes(view: android.widget.ImageView): Int = shadowOf(view.drawable).createdFromResId

    fun startServer(): StationServer {
        dataDir = Files.createTempDirectory("station-data").toFile()
        File("stubs/station-server/data").copyRecursively(dataDir)
        return StationServer.start(StationServer.DEFAULT_PORT, dataDir.toPath()).also { server = it }
    }

    fun stopServer() {
        server?.stop()
        server = null
    }

    var playerService: ServiceController<PlayerService>? = null

    /** Every intent delivered to PlayerService. */
    val delivered = mutableListOf<Intent>()

    /** The host's part for services: starts PlayerService for each startService, destroys it once it stops itself. */
    fun deliverServices() {
        val app = RuntimeEnvironment.getApplication()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val service = playerService ?: Robolectric.buildService(PlayerService::class.java).create().also { playerService = it }
            delivered.add(intent)
            service.withIntent(intent).startCommand(0, 0)
        }
        playerService?.let {
            if (shadowOf(it.get()).isStoppedBySelf) {
                it.destroy()
                playerService = null
            }
        }
    }

    /**
     * Advances the main looper's clock by [timeoutMs] at most, in 50 ms steps, giving background
     * threads (network) real time between steps, until [done] holds.
     */
    fun waitFor(timeoutMs: Long = 10_000, stepMs: Long = 50, done: () -> Boolean): Boolean {
        repeat((timeoutMs / stepMs).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            rxClock.advanceTimeBy(stepMs, TimeUnit.MILLISECONDS)
            deliverServices()
            if (done()) return true
            Thread.sleep(25)
        }
        return done()
    }

    /**
     * Every player state published from now on. Robolectric's audio output takes a whole tone at
     * once, so Playing lasts a few virtual milliseconds: tests read the states as they came.
     */
    fun recordStates(): MutableList<PlayerState> {
        val states = mutableListOf<PlayerState>()
        PlayerStateService.observerState(object : DisposableObserver<PlayerState>() {
            override fun onNext(state: PlayerState) {
                states.add(state)
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        return states
    }

    /** Launches SplashActivity and follows it to MainActivity. */
    fun launchToMain(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        check(waitFor(15_000) { next = shadowOf(splash).nextStartedActivity; next != null }) { "splash never moved on" }
        return startMain(next!!)
    }

    fun startMain(intent: Intent = Intent()): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().visible().get()
        waitFor(500) { false }
        return main
    }

    /** The actions delivered to PlayerService. */
    fun deliveredActions() = delivered.mapNotNull { it.getSerializableExtra(PlayerService.EXTRA_ACTION) }

    /** Answers the activity's last permission request as the user would. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (grant) android.content.pm.PackageManager.PERMISSION_GRANTED else android.content.pm.PackageManager.PERMISSION_DENIED
        // delivered as the system delivers it, which also ends the activity's pending request
        val data = Intent().putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result })
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data)
        waitFor(100) { false }
    }

    /** The titles of the drawer's entries, in order. */
    fun drawerTitles(activity: Activity): List<String> =
            allViews(activity.window.decorView).filter { it.id == com.mikepenz.materialdrawer.R.id.material_drawer_name }
                    .map { (it as TextView).text.toString() }.filter { it.isNotEmpty() }

    fun allViews(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    /** Picks the drawer entry with the given title, as a user taps it. */
    fun pickDrawerEntry(activity: MainActivity, title: String): Fragment? {
        val entry = allViews(activity.window.decorView).first {
            it.id == com.mikepenz.materialdrawer.R.id.material_drawer_name && (it as TextView).text.toString() == title
        }
        var row: View = entry
        while (!(row.parent is androidx.recyclerview.widget.RecyclerView)) row = row.parent as View
        row.performClick()
        waitFor(100) { false }
        return activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
    }
}
