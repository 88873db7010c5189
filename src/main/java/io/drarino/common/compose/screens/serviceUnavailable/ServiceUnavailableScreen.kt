/*
 * Shows ServiceUnavailableContent inside a white navigation layout and returns the app to start-up
 * in two ways. In onCreate, a one-shot RxJava timer sets Model.shared.state to START_UP after the
 * retry interval from preferences. onClick also sets START_UP, but only once that interval has
 * passed since the time onPresent stored in timer.
 */
package io.drarino.common.compose.screens.serviceUnavailable

import androidx.compose.runtime.Composable
import io.drarino.common.compose.interfaces.navigation.NavigationWhiteContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.reactivex.rxjava3.core.Observable
import java.util.Date
import java.util.concurrent.TimeUnit

class ServiceUnavailableScreen : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.SERVICE_UNAVAILABLE

    // STATE
    internal val model = ServiceUnavailableModel.create()
    // LIFECYCLE
    private var timer: Long? = null

    // STATUS BAR
    override val statusBarDarkContentEnabled: Boolean = true

    // CONTENT
    override val content: @Composable () -> Unit = {
        NavigationWhiteContent(
            "",
            false,
            false,
            false,
            false,
            { ServiceUnavailableContent(this) }
        )
    }

    override fun canBeClosed(): Boolean = false

    override fun onCreate() {
        super.onCreate()

        // INITIALIZATION
        subscribe()
    }

    override fun onPresent() {
        super.onPresent()

        // Only the first presentation is stored, so coming back to this screen does not restart
        // the countdown.
        if (timer == null) timer = Date().time
    }

    // ACTIONS
    // Restarts the app only once the retry interval has passed since the screen was first shown
    internal fun onClick() {
        val retryInterval =
            Model.shared.preferences.defaultUnavailableServiceAutoRetryIntervalSeconds
        val timerValue = timer
        val currentDate = Date().time
        // If onPresent has not run yet, timer is null and the difference is taken from epoch zero,
        // so elapsed is huge and start-up follows.
        val milliseconds = currentDate - (timerValue ?: 0L)
        val elapsed = TimeUnit.MILLISECONDS.toSeconds(milliseconds)

        model.isLoading = true
        // The test is strict and toSeconds truncates. With a 30-second interval, a click 45 s
        // after presentation sets START_UP, while one at 30.9 s counts as 30 and only sets
        // isLoading.
        if (elapsed > retryInterval) {
            Model.shared.state.value = ModelState.START_UP
        }
    }

    // SUBSCRIPTION
    private fun subscribe() {
        val retryInterval =
            Model.shared.preferences.defaultUnavailableServiceAutoRetryIntervalSeconds
        val result = Observable
            .timer(retryInterval.toLong(), TimeUnit.SECONDS)
            .subscribe {
                val topScreen = Model.shared.router.topScreen
                val isForeground = Model.shared.isForeground
                // The timer starts in onCreate and fires once, retryInterval seconds later. It
                // does nothing while the app is in the background or while another screen instance
                // is on top.
                if (isForeground && topScreen === this) {
                    Model.shared.state.value = ModelState.START_UP
                }
            }
        disposeBag.add(result)
    }
}
