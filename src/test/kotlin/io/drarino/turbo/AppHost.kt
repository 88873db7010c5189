package io.drarino.turbo

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import io.drarino.common.model.Model
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendServer

/**
 * The host's part in tests: the back-end stand-in on 127.0.0.1 with the app pointed at it (before TurboApplication
 * is created, so call [backend] from a @BeforeClass), and the device's network coming up.
 */
object AppHost {
    val backend: BackendServer by lazy {
        BackendServer().also {
            it.start()
            System.setProperty("turbo.api.url", it.url)
        }
    }

    fun networkUp() {
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val shadow = shadowOf(manager)
        shadow.networkCallbacks.forEach { it.onAvailable(manager.activeNetwork!!) }
    }

    fun localized(key: String): String = Model.shared.localizationService.localizeTextKey(key)

    /** Runs the main looper (its clock 50 ms a step) while the app's background threads work, until [condition]. */
    fun waitFor(timeoutMillis: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }
}
