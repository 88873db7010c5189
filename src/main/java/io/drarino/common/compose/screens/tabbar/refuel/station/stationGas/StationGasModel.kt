/*
 * Builds the data for a fuel-station gas popup: an icon id, a two-part styled header, a message
 * text, two button labels and the two callbacks. The create factory reads every resource and text
 * through Model.shared when it is called, so that shared model must already be set up, and it
 * returns a StationGasModelImpl.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationGas

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

interface StationGasModel {
    val iconResId: Int
    val headerText: AnnotatedString
    val messageText: String
    val discardText: String
    val closeText: String
    val onDiscard: (() -> Unit)?
    val onClose: (() -> Unit)?

    companion object {
        // Both callbacks are stored exactly as given, and either one may be null.
        fun create(
            onDiscard: (() -> Unit)?,
            onClose: (() -> Unit)?,
        ): StationGasModel {
            val iconResId = Model.shared.resources.getDrawableResId("ic_fueling_gas")
            // The header comes from two separate keys so that each part can get its own color.
            val title1 = Model.shared.localizationService.localizeTextKey("fueling_stationGas_titleP1")
            val title2 = Model.shared.localizationService.localizeTextKey("fueling_stationGas_titleP2")
            val messageText = Model.shared.localizationService.localizeTextKey("fueling_stationGas_subtitle")
            val discardText = Model.shared.localizationService.localizeTextKey("fueling_stationGas_cancel")
            val closeText = Model.shared.localizationService.localizeTextKey("fueling_stationGas_button")

            val headerText = buildAnnotatedString {
                // None of the styles is ever popped, so each stays open to the end of the text:
                // title2 keeps the bold 24 sp style, and only its color changes from black to the
                // error color.
                append(buildAnnotatedString {
                    pushStyle(SpanStyle(fontWeight = FontWeight.Black, fontSize = 24.sp))
                    pushStyle(SpanStyle(color = Color.Black))
                    append(title1)
                    pushStyle(SpanStyle(color = ConstantsColors.ERROR))
                    append(title2)
                })
            }
            return StationGasModelImpl(
                iconResId = iconResId,
                headerText = headerText,
                messageText = messageText,
                discardText = discardText,
                closeText = closeText,
                onDiscard = onDiscard,
                onClose = onClose,
            )
        }
    }
}
