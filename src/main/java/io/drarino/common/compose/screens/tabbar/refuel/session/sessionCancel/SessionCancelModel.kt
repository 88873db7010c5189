/*
 * Declares the data the cancel sheet shows and builds it in create(). Drawables are looked up by
 * name, texts come from localization keys, and the subtitle is assembled as a styled
 * AnnotatedString with an inline icon slot. Each value is read once when create() runs and then
 * passed into the implementation.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel

import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.drarino.common.model.Model

interface SessionCancelModel {
    val topIconResId: Int
    val infoIconResId: Int
    val onIconResId: Int
    val offIconResId: Int

    val titleText: String
    val subtitleText: AnnotatedString
    val helpUrl: String
    val switchText: String
    val buttonText: String

    /**
     * This is the only mutable field. The content flips it from the switch row and passes it to
     * the confirm button as isEnabled.
     */
    var isOn: Boolean

    companion object {
        fun create(): SessionCancelModel {
            val localizationService = Model.shared.localizationService

            val topIconResId = Model.shared.resources.getDrawableResId("ic_fueling_cancel")
            val infoIconResId = Model.shared.resources.getDrawableResId("ic_fueling_cancel_info")
            val onIconResId =
                Model.shared.resources.getDrawableResId("ic_fueling_cancel_switch_on")
            val offIconResId =
                Model.shared.resources.getDrawableResId("ic_fueling_cancel_switch_off")

            val titleText: String = localizationService
                .localizeTextKey("refueling_cancel_title")

            val helpUrl: String = localizationService
                .localizeTextKey("refueling_cancel_helpUrl")

            val switchText: String = localizationService
                .localizeTextKey("refueling_cancel_switch")

            val buttonText: String = localizationService
                .localizeTextKey("refueling_cancel_button")

            val builder = AnnotatedString.Builder()
            builder.pushStyle(
                SpanStyle(
                    color = Color.Black,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal
                )
            )
            builder.append(
                localizationService
                    .localizeTextKey("refueling_cancel_messagePartOne")
            )
            // This style is pushed without popping the first one, so the two nest and part two
            // shows bold as well as black at 20sp. Neither style is ever popped, so both run to
            // the end of the text, which includes the space and the icon.
            builder.pushStyle(SpanStyle(fontWeight = FontWeight.Bold))
            builder.append(
                localizationService
                    .localizeTextKey("refueling_cancel_messagePartTwo")
            )
            builder.append(" ")
            // The id has to match the inlineContent key in SessionCancelContent. "I" is the
            // alternate text that stands in for the placeholder.
            builder.appendInlineContent("infoIcon", "I")
            val subtitleText: AnnotatedString = builder.toAnnotatedString()

            // The arguments are positional, so their order must follow the constructor parameters
            // of the implementation.
            return SessionCancelModelImpl(
                topIconResId,
                infoIconResId,
                onIconResId,
                offIconResId,
                titleText,
                subtitleText,
                helpUrl,
                switchText,
                buttonText
            )
        }
    }
}
