/*
 * Shows a popup saying the column could not be reached, with a retry button and a cancel link.
 * Both controls set isCanceled and then ask the shared router to go back. On its first call,
 * canBeClosed raises dismissSignal so the popup plays its exit animation. It keeps returning false
 * until that exit finishes. When the popup reports it is gone, onPopupDismiss sets isDismissed,
 * goes back again and picks onRetry or onDismiss from isCanceled. This means isCanceled must be
 * written before the popup finishes animating out.
 */
package io.drarino.common.compose.screens.failed.column

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.yandex.metrica.YandexMetrica

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 *  the screen to be shown when the app can't connect to the column.
 *
 *  [onRetry] and [onDismiss] are optional actions kept by the screen.
 */

class FailedColumnScreen(
    private val onDismiss: (() -> Unit)? = null,
    private val onRetry: (() -> Unit)? = null
    ) : ScreenInterface() {

    /**
     * Set only by onPopupDismiss; while it is false, canBeClosed refuses the close, so the screen
     * stays until the popup has animated out.
     */
    var isDismissed: Boolean = false
    /**
     * Defaults to true, so an exit that never went through the retry button is treated as a
     * cancel.
     */
    var isCanceled: Boolean = true

    override val tag: ScreenTag = ScreenTag.FAILED_COLUMN

    /**
     * This is Compose state, so flipping it recomposes content, which both starts the popup's exit
     * and turns off user dismissal. It is never reset, so the exit runs once.
     */
    private var dismissSignal by mutableStateOf(false)

    // The first close request only starts the dismiss animation.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) dismissSignal = true
        // This is false on the first request and becomes true only after onPopupDismiss has set
        // isDismissed.
        return isDismissed
    }

    override fun onCreate() {
        super.onCreate()
        // Reports the refuelError analytics event each time the screen is created.
        YandexMetrica.reportEvent("refuelError")
    }

    /**
     * Re-read on every recomposition, so after the signal the popup gets isDismissible false and
     * dismissSignal true.
     */
    override val content: @Composable () -> Unit = {
        PopupContent(
            content = popupBody(),
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = onPopupDismiss())
    }

    /**
     * Each text is built on first read and cached for the screen's lifetime, so a later language
     * change does not reach this instance.
     */
    val failedType: String by lazy { failedTypeText() }

    val failedReason: String by lazy { failedReasonText() }

    val failedSubtitle: String by lazy { failedSubtitleText() }

    val failedCancel: String by lazy { failedCancelText() }

    val failedButton: String by lazy { failedButtonText() }

    private fun failedTypeText(): String = FailedColumnType()

    private fun failedReasonText(): String = FailedColumnReason()

    private fun failedSubtitleText(): String = FailedColumnSubtitle()

    /**
     * Both labels are looked up by key in the shared localization service; the other three texts
     * come from helper functions.
     */
    private fun failedCancelText(): String =
        Model.shared.localizationService.localizeTextKey("failed_columnBusy_cancel")

    private fun failedButtonText(): String =
        Model.shared.localizationService.localizeTextKey("failed_columnBusy_button")

    /**
     * Runs once the popup has animated out: the screen goes back, then a retry follows the button
     * (BackWithoutCancelAction) and every other exit runs onDismiss.
     */
    private fun onPopupDismiss(): () -> Unit = {
        isDismissed = true
        Model.shared.router.onBack()
        if (isCanceled) onDismiss?.invoke() else onRetry?.invoke()
    }

    private fun popupBody(): @Composable BoxScope.() -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {

            Spacer(modifier = Modifier.height(10.dp))

            // A 47 by 5 dp bar whose 2.5 dp corner radius is half its thickness, so both ends are
            // fully rounded.
            Divider(
                modifier = Modifier
                    .width(47.dp)
                    .clip(RoundedCornerShape(2.5.dp)),
                color = Color.Black.copy(alpha = .1f),
                thickness = 5.dp,
            )

            Spacer(modifier = Modifier.height(50.dp))

            // RoundedCornerShape(50) means 50 percent corners, so the 146 dp square becomes a
            // circle of radius 73 dp behind the icon.
            Box(
                modifier = Modifier
                    .size(146.dp)
                    .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(50)),
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_failed_column),
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            Spacer(modifier = Modifier.height(22.dp))

            // The 15 dp radius is half of the 30 dp height, which gives a pill shape behind the
            // type label.
            Box(
                modifier = Modifier
                    .height(30.dp)
                    .background(
                        color = ConstantsColors.TOMATO.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(15.dp)
                    ),
            ) {
                Text(
                    text = failedType,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 28.dp),
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = failedReason,
                color = ConstantsColors.LIFTED_BLUE,
                fontSize = 28.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = failedSubtitle,
                color = Color(0xFFC1000B).copy(alpha = 0.5f),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(modifier = Modifier.height(60.dp))

            // Retry sets isCanceled to false and goes back, so onPopupDismiss later calls onRetry.
            // The button is always enabled and never shows loading.
            CustomButton(
                text = failedButton,
                isEnabled = true,
                isLoading = false,
                onClick = BackWithoutCancelAction(this@FailedColumnScreen),
            )

            Spacer(modifier = Modifier.height(10.dp))

            // The whole full-width, 50 dp tall row is the cancel tap target, not just the text. It
            // sets isCanceled to true, so onDismiss runs later.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .clickModified(onClick = CancelAndBackAction(this@FailedColumnScreen)),
            ) {
                Text(
                    text = failedCancel,
                    color = ConstantsColors.CLOUDY_BLUE_THREE,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}
