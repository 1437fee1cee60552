/*
 * Runs the app once from its launcher against the stub server, then prints what the main screen
 * shows and saves a picture of it. The steps go in order: start the server, follow the splash
 * screen to MainActivity, wait for playback, then print the title, the drawer entries, the player
 * state and every visible non-empty text. The finally block stops the server even when a launch or
 * wait check throws.
 */
package com.prinorel.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import com.prinorel.core.models.view_models.PlayerState
import com.prinorel.core.services.PlayerStateService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: starts the stub station server, runs the app from its launcher under
 * Robolectric (the Android host here), prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class AppLauncher {
    @Test
    fun start() {
        AppHarness.startServer()
        try {
            val main = AppHarness.launchToMain()
            // The result of this wait is not checked, so the screen is printed and saved even if
            // playback never reached Playing within ten virtual seconds.
            AppHarness.waitFor(10_000) { PlayerStateService.getValue()?.state == PlayerState.State.Playing }
            val view = main.window.decorView
            println("== Screen: ${main.title}")
            println("Drawer entries: ${AppHarness.drawerTitles(main)}")
            println("Player state: ${PlayerStateService.getValue()}")
            AppHarness.allViews(view).filterIsInstance<TextView>().filter { it.isShown && it.text.isNotEmpty() }
                    .forEach { println("  text: ${it.text}") }
            // The bitmap takes the decor view's size, which the w360dp-h640dp qualifier sets, and
            // native graphics mode lets draw render real pixels into it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // outputStream throws if the target folder does not exist, so the folder must be there
            // before the run.
            File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: target/screen.png")
        } finally {
            AppHarness.stopServer()
        }
    }
}
