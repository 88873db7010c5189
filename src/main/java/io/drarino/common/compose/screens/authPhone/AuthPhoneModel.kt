/*
 * Describes the state and texts the phone-auth screen reads: the phone value, the button flags,
 * localized labels and a legal-links text. The create function is the one shown way to obtain an
 * instance. It builds the links text from localized keys, wraps the callbacks in
 * AuthPhoneModelImpl and then sets the starting phone value. phoneValue and the button flags are
 * vars, so the screen's state changes through this object.
 */
package io.drarino.common.compose.screens.authPhone

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

interface AuthPhoneModel {
    val onPhoneChanged: (String) -> Unit
    val onPhoneSubmit: () -> Unit

    var phoneValue: String
    var isPhoneButtonEnabled: Boolean
    var isPhoneButtonLoading: Boolean

    val phoneHeader: String
    val phoneHint: String
    val phoneHelpUrl: String
    val phoneSendButton: String
    val phoneHelpButton: String
    val phonePlaceholder: String

    /**
     * This is nullable in the interface, though create always supplies a value.
     */
    val phoneLinks: AnnotatedString?

    companion object {
        fun create(
            phoneValue: String,
            onPhoneChanged: (String) -> Unit,
            onPhoneSubmit: () -> Unit
        ): AuthPhoneModel {
            val gray = SpanStyle(
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp
            )
            val blue = SpanStyle(
                color = ConstantsColors.LIFTED_BLUE,
                fontWeight = FontWeight.Normal,
                fontSize = 15.sp
            )

            // The result is gray lead-in text followed by two blue spans. Each blue span carries a
            // "URL" string annotation whose value is the localized link, so a click handler can
            // look up "URL" annotations at the tapped offset.
            val links = buildAnnotatedString {
                // The gray style stays open for the whole text
                pushStyle(gray)

                append(Model.shared.localizationService.localizeTextKey("auth_rulesSendButton"))

                // The annotation covers only the text appended until the matching pop.
                pushStringAnnotation(
                    tag = "URL",
                    annotation = Model.shared.localizationService.localizeTextKey("links_userAgreement")
                )

                withStyle(blue) {
                    append(
                        Model.shared.localizationService.localizeTextKey("auth_userAgreement")
                    )
                }

                // withStyle has already closed blue, so this pop ends the annotation, and the
                // "and" text is not part of the link.
                pop()

                append(Model.shared.localizationService.localizeTextKey("auth_and"))

                pushStringAnnotation(
                    tag = "URL",
                    annotation = Model.shared.localizationService.localizeTextKey("links_confidentialityPolicy")
                )
                withStyle(blue) {
                    append(
                        Model.shared.localizationService.localizeTextKey("auth_confidentialityPolicy")
                    )
                }

                // Gray is never popped, so it runs to the end of the built text.
                pop()
            }

            return AuthPhoneModelImpl(
                phoneLinks = links,
                onPhoneChanged = onPhoneChanged,
                onPhoneSubmit = onPhoneSubmit
            ).apply {
                // phoneValue is assigned on the created instance after construction.
                this.phoneValue = phoneValue
            }
        }
    }

}
