/*
 * Assembles the data for a popup: an icon resource, a three-part styled header, a message and two
 * button labels, each looked up through Model.shared, plus two optional callbacks passed in by the
 * caller. Consumers read the interface, and create is the factory that resolves every value and
 * returns the data-class implementation.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

interface StationInsertAfterModel {
    val iconResId: Int
    val headerText: AnnotatedString
    val messageText: String
    val discardText: String
    val closeText: String
    val onDiscard: (() -> Unit)?
    val onClose: (() -> Unit)?

    companion object {
        // Resolves all resources at call time, so the text reflects the localization active when
        // the model is built. The callbacks are stored unchanged and may be null.
        fun create(
            onDiscard: (() -> Unit)?,
            onClose: (() -> Unit)?
        ): StationInsertAfterModel {
            val localizationService = Model.shared.localizationService
            val iconResId = Model.shared.resources.getDrawableResId("ic_fuelgun_after")
            val titleP1 = localizationService.localizeTextKey("fueling_stationInsertAfter_titleP1")
            val titleP2 = localizationService.localizeTextKey("fueling_stationInsertAfter_titleP2")
            val titleP3 = localizationService.localizeTextKey("fueling_stationInsertAfter_titleP3")
            val messageText = localizationService.localizeTextKey("fueling_stationInsertAfter_subtitle")
            val discardText = localizationService.localizeTextKey("fueling_stationInsertAfter_cancel")
            val closeText = localizationService.localizeTextKey("fueling_stationInsertAfter_button")

            // Styles are pushed without popping, so each one stays open until the end of the text
            val headerText = buildAnnotatedString {
                // The size and weight span covers the whole header, while the color spans nest so
                // the innermost one wins. titleP1 renders black, titleP2 in ConstantsColors.ERROR,
                // and titleP3 black again because the later push overrides the still-open error
                // color.
                pushStyle(SpanStyle(fontSize = 24.sp, fontWeight = FontWeight.Black))
                pushStyle(SpanStyle(color = Color.Black))
                append(titleP1)
                pushStyle(SpanStyle(color = ConstantsColors.ERROR))
                append(titleP2)
                pushStyle(SpanStyle(color = Color.Black))
                append(titleP3)
            }

            // Only the combined styled header is kept; the three title parts are not stored
            // separately.
            return StationInsertAfterModelImpl(
                iconResId = iconResId,
                headerText = headerText,
                messageText = messageText,
                discardText = discardText,
                closeText = closeText,
                onDiscard = onDiscard,
                onClose = onClose
            )
        }
    }
}
