/*
 * Shows a confirmation sheet as a screen: the content is a dimmed full-screen Box whose tap is
 * handled by a pop action, with a white sheet at the bottom holding the title and two
 * CustomButtons. The constructor callbacks are kept privately and reached through onConfirm and
 * onCancel, and each button's action object is built with this screen. When no cancel text is
 * passed, the localized value of the cancel key is looked up once, at construction.
 */
package io.drarino.common.compose.screens.confirm

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * Asks to confirm an action: a sheet with the title, a confirm and a cancel button over a dimmed
 * screen. Either button pops this screen first and then runs its callback; a tap on the dimmed
 * area only pops it.
 */
class ConfirmScreen(
    private val title: String,
    private val confirmText: String,
    onConfirm: () -> Unit,
    private val cancelText: String = Model.shared.localizationService.localizeTextKey("cancel"),
    onCancel: () -> Unit = ConfirmScreenNoOp
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.CONFIRM

    /**
     * The constructor callbacks are stored under these names so that the public onConfirm and
     * onCancel methods can run them.
     */
    private val confirmAction = onConfirm
    private val cancelAction = onCancel

    override val content: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                .clickModified(onClick = ConfirmScreenPopPrimary)
        ) {
            // The sheet has its own no-op click handler: without it, a tap on the sheet outside
            // the buttons would reach the dimmed Box's handler and pop the screen. It comes before
            // the paddings, so the no-op area also covers the navigation bar inset and the side
            // margins.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                    .clickModified(onClick = ConfirmScreenNoOp)
                    .navigationBarsPadding()
                    .padding(horizontal = 15.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(25.dp))
                Text(
                    text = title,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(25.dp))
                CustomButton(
                    text = confirmText,
                    isEnabled = true,
                    isLoading = false,
                    onClick = ConfirmScreenConfirmAction(this@ConfirmScreen)
                )
                Spacer(modifier = Modifier.height(10.dp))
                // The cancel button overrides CustomButton's colors with a white background and
                // LIFTED_BLUE text, plus a 1dp LIFTED_BLUE border.
                CustomButton(
                    text = cancelText,
                    isEnabled = true,
                    isLoading = false,
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = Color.White,
                        contentColor = ConstantsColors.LIFTED_BLUE
                    ),
                    border = BorderStroke(1.dp, SolidColor(ConstantsColors.LIFTED_BLUE)),
                    onClick = ConfirmScreenCancelAction(this@ConfirmScreen)
                )
                Spacer(modifier = Modifier.height(15.dp))
            }
        }
    }

    /**
     * Runs only the confirm callback given to the constructor; this method does not pop the screen
     * itself.
     */
    fun onConfirm() {
        confirmAction()
    }

    /**
     * Runs the cancel callback; when none was given, the default ConfirmScreenNoOp is what runs.
     */
    fun onCancel() {
        cancelAction()
    }
}
