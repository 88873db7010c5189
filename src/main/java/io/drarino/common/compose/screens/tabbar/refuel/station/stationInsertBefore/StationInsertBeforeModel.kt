/*
 * Builds the data for the screen shown before a station is inserted: an icon resource id, a
 * three-part styled header, a message and two button labels, all looked up through Model.shared,
 * plus the two callbacks the caller supplies. create reads every value when it is called and wraps
 * the results in StationInsertBeforeModelImpl, so the texts follow the localization in effect at
 * that moment.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertBefore

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

interface StationInsertBeforeModel {

    val iconResId: Int
    val headerText: AnnotatedString
    val messageText: String
    val discardText: String
    val closeText: String
    val onDiscard: (() -> Unit)?
    val onClose: (() -> Unit)?

    companion object {
        // Both callbacks are passed through unchanged, including null.
        fun create(onDiscard: (() -> Unit)?, onClose: (() -> Unit)?): StationInsertBeforeModel {

            val localization = Model.shared.localizationService
            val resources = Model.shared.resources

            val iconResId = resources.getDrawableResId("ic_fuelgun_before")
            val header1 = localization.localizeTextKey("fueling_stationInsertBefore_titleP1")
            val header2 = localization.localizeTextKey("fueling_stationInsertBefore_titleP2")
            val header3 = localization.localizeTextKey("fueling_stationInsertBefore_titleP3")
            val messageText = localization.localizeTextKey("fueling_stationInsertBefore_subtitle")
            val discardText = localization.localizeTextKey("fueling_stationInsertBefore_cancel")
            val closeText = localization.localizeTextKey("fueling_stationInsertBefore_button")
            // Styles are pushed and never popped, so they stack. The 24 sp Black-weight style
            // stays under all three parts, and each later color push overrides the color before
            // it. The result is black first and third parts around a middle part in
            // ConstantsColors.ERROR.
            val headerText = buildAnnotatedString {
                pushStyle(
                    SpanStyle(
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Black
                    )
                )
                pushStyle(SpanStyle(color = Color.Black))
                append(header1)
                pushStyle(SpanStyle(color = ConstantsColors.ERROR))
                append(header2)
                pushStyle(SpanStyle(color = Color.Black))
                append(header3)
            }
            return StationInsertBeforeModelImpl(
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
