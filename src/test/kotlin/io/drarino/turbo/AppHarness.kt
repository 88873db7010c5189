package io.drarino.turbo

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.compose.screens.splash.SplashScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import java.io.File
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start, not a test: does the host's part (the back-end stand-in on 127.0.0.1, the app pointed at it, Robolectric
 * creating TurboApplication and launching TurboActivity from the manifest, the device's network, the main looper) and
 * writes what the screen shows to target/start.png. Checks nothing. Run: see README, "Start the app".
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHarness {
    companion object {
        @BeforeClass @JvmStatic fun host() { println("back-end stand-in at ${AppHost.backend.url}") }
    }

    @get:Rule val rule = turboActivityRule()

    @Test fun start() {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.state.value !in setOf(ModelState.UNKNOWN, ModelState.START_UP) }
        AppHost.waitFor { Model.shared.router.topScreen !is SplashScreen }
        println("state ${Model.shared.state.value}, screen ${Model.shared.router.topScreen?.javaClass?.simpleName}")
        val file = File("target/start.png")
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
