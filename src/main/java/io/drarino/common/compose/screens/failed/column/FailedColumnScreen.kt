package io.drarino.common.compose.screens.failed.column

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.yandex.metrica.YandexMetrica

import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag

/**
 *  the screen to be shown when the app can't connect to the column.
 *
 *  [onRetry] and [onDismiss] are optional actions kept by the screen.
 */

class FailedColumnScreen(
    private val onDismiss: (() -> Unit)? = null,
    private val onRetry: (() -> Unit)? = null
    ) : ScreenInterface() {

    var isDismissed: Boolean = false
    /**
     * Defaults to true, so any exit that skips BackWithoutCancelAction counts as canceled.
     */
    var isCanceled: Boolean = true

    override val tag: ScreenTag = ScreenTag.FAILED_COLUMN

    /**
     * Compose state: flipping it recomposes content, starting the animation and disabling further
     * dismiss.
     */
    private var dismissSignal by mutableStateOf(false)

    // The first close request only starts the dismiss animation.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        // Stays false until isDismissed is set, so the router keeps the screen while the popup
        // animates out.
        return isDismissed
    }

    override fun onCreate() {
        super.onCreate()
        YandexMetrica.reportEvent("refuelError")
    }

    override val content: @Composable () -> Unit = {
        PopupContent(
            popup = popupBody(),
            dismissEnabled = !dismissSignal,
            animate = dismissSignal,
            onDismissFinished = onPopupDismiss())
    }

    /**
     * Each text is built once, on first read.
     */
    val failedType: String by lazy { failedTypeText() }

    val failedReason: String by lazy { failedReasonText() }

    val failedSubtitle: String by lazy { failedSubtitleText() }

    val failedCancel: String by lazy { failedCancelText() }

    val failedButton: String by lazy { failedButtonText() }
}
