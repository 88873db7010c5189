/*
 * Shows a payment-failure popup as a screen. The content wraps a column inside PopupContent: a
 * handle bar, an icon in a circle, the localized title, message and error description, and a
 * button. Closing takes two steps: canBeClosed raises dismissSignal, which makes the popup hide
 * and stop being dismissible; onDismissed then sets isDismissed, asks the router to go back and
 * runs onClose. The texts and the icon come from constructor keys, so a subclass can reuse the
 * layout with its own.
 */
package io.drarino.common.compose.screens.failed.acquiring

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * The screen shown when the bank declines a payment. [errorDescription] is the localized text of
 * [errorCode]; onClose is optional and runs last, after isDismissed is set and the router has gone
 * back. FailedServiceScreen is the same popup with its own tag, texts and icon.
 */
open class FailedAcquiringScreen(
    private val errorCode: String,
    private val errorDescription: String?,
    override val tag: ScreenTag = ScreenTag.FAILED_BANK,
    titleKey: String = "failed_acquiring_title",
    messageKey: String = "failed_acquiring_message",
    buttonKey: String = "failed_acquiring_button",
    private val iconResId: Int = io.drarino.turbo.R.drawable.ic_failed_bank,
    private val onClose: (() -> Unit)? = null
) : ScreenInterface() {

    /**
     * Set only in onDismissed; canBeClosed returns it, so it stays false for as long as the popup
     * is on screen.
     */
    internal var isDismissed = false
    /**
     * Built anew on each read; it reports only the error code, not the description.
     */
    override val params: Map<String, String>
        get() = mapOf("errorCode" to errorCode)

    /**
     * False keeps the popup shown and dismissible by drag or background tap. True starts the hide
     * and turns both off.
     */
    private var dismissSignal: Boolean by mutableStateOf(false)

    /**
     * The three texts are looked up once, when the screen is constructed, from the keys passed in;
     * they do not change while the screen is shown.
     */
    internal val failedType = Model.shared.localizationService.localizeTextKey(titleKey)
    internal val failedReason = Model.shared.localizationService.localizeTextKey(messageKey)
    internal val failedButton = Model.shared.localizationService.localizeTextKey(buttonKey)

    /**
     * isDismissible is the inverse of dismissSignal, so once hiding starts the popup can no longer
     * be dragged or tapped away. In onDismissed, isDismissed is set before onBack, so canBeClosed
     * returns true from then on, and onClose runs after both.
     */
    override val content: @Composable () -> Unit = {

        PopupContent(
            content = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    Spacer(modifier = Modifier.height(10.dp))

                    Divider(
                        modifier = Modifier
                            .width(47.dp)
                            .clip(RoundedCornerShape(2.5.dp)),
                        color = Color.Black.copy(alpha = .1f),
                        thickness = 5.dp,
                    )

                    Spacer(modifier = Modifier.height(50.dp))

                    // RoundedCornerShape(50) is a percentage: half of 146dp gives a 73dp radius on
                    // every corner, which makes the 146dp square a circle.
                    Box(
                        modifier = Modifier
                            .size(146.dp)
                            .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(50)),
                    ) {
                        // The icon resource comes from the constructor, either this class's
                        // default or the value a subclass passes; it is drawn at its own size in
                        // the circle's center.
                        Image(
                            painter = painterResource(id = iconResId),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.Center),
                        )
                    }

                    Spacer(modifier = Modifier.height(22.dp))

                    // The 30dp-high badge with 15dp corners has fully round ends; its width
                    // follows the title plus 28dp on each side.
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

                    // A null description becomes an empty string, and the spacers on both sides of
                    // it stay in place.
                    Text(
                        text = errorDescription ?: "",
                        color = Color(0xFFC1000B).copy(alpha = 0.5f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )

                    Spacer(modifier = Modifier.height(80.dp))

                    // The button goes back through the router and does not dismiss the popup
                    // directly.
                    CustomButton(
                        text = failedButton,
                        isEnabled = true,
                        isLoading = false,
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.White,
                            contentColor = ConstantsColors.LIFTED_BLUE,
                            disabledBackgroundColor = Color.White,
                            disabledContentColor = ConstantsColors.CLOUDY_BLUE_THREE
                        ),
                        border = BorderStroke(
                            width = 1.dp,
                            brush = SolidColor(ConstantsColors.LIFTED_BLUE)
                        ),
                        onClick = {
                            Model.shared.router.onBack()
                        },
                    )

                    Spacer(modifier = Modifier.height(20.dp))
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                onClose?.invoke()
            },
        )
    }

    // The first close request only hides the popup; the screen closes once the popup reports dismissal.
    override fun canBeClosed(): Boolean {
        // The guard leaves dismissSignal true once it is raised, and nothing resets it, so later
        // calls while the popup hides change nothing and return false until onDismissed runs.
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
}
