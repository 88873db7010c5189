/*
 * Holds what the corporate agreement screen shows and reacts to: a localized header, four message
 * paragraphs, labels and callbacks for reject and accept, and two progress flags. create looks up
 * every text once through the shared localization service. It then passes the texts and the
 * caller's callbacks to AgreementAcceptanceModelImpl.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

import io.drarino.common.model.Model

interface AgreementAcceptanceModel {

    var header: String
    var messages: List<String>

    var reject: String
    var onReject: () -> Unit

    var accept: String
    var onAccept: () -> Unit

    /**
     * Both flags start false. The owning screen sets them while a choice is being handled and
     * clears them again if the request fails.
     */
    var isRejecting: Boolean
    var isAccepting: Boolean

    companion object {
        fun create(
            onReject: () -> Unit,
            onAccept: () -> Unit
        ): AgreementAcceptanceModel {
            val localizationService = Model.shared.localizationService

            return AgreementAcceptanceModelImpl(
                header = localizationService.localizeTextKey("corporate_agreement_header"),
                messages = listOf(
                    localizationService.localizeTextKey("corporate_agreement_messageN1"),
                    localizationService.localizeTextKey("corporate_agreement_messageN2"),
                    localizationService.localizeTextKey("corporate_agreement_messageN3"),
                    localizationService.localizeTextKey("corporate_agreement_messageN4")
                ),
                reject = localizationService.localizeTextKey("corporate_agreement_reject"),
                onReject = onReject,
                accept = localizationService.localizeTextKey("corporate_agreement_confirm"),
                onAccept = onAccept
            )
        }
    }
}
