package io.drarino.common.compose.screens.tabbar.profile.agreementWarning

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.drarino.common.compose.interfaces.popup.PopupContent

@Composable
fun AgreementWarningContent(model: AgreementWarningModel, onDismissed: () -> Unit) {
    val content: @Composable BoxScope.() -> Unit = {
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Accepting only raises dismissSignal and leaves isRejectingConfirmed unchanged, so only
            // reject sets it.
            AgreementWarningBody(
                model = model,
                onAccept = { model.dismissSignal = true },
                // Rejecting marks the refusal as confirmed before closing the popup
                onReject = {
                    model.isRejectingConfirmed = true
                    model.dismissSignal = true
                },
            )
        }
    }

    // isDismissible and dismissSignal both come from dismissSignal, so one flag change locks the
    // popup and dismisses it.
    PopupContent(
        content = content,
        isDismissible = model.dismissSignal.not(),
        dismissSignal = model.dismissSignal,
        onDismissed = { onDismissed() },
    )
}
