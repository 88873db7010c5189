/*
 * Shows the corporate agreement inside a blue navigation frame and sends the user's choice to the
 * user service. Accept posts acceptance at once. Reject first pushes AgreementWarningScreen and
 * posts a rejection only if the user confirms there. A successful post allows closing, navigates
 * back and, only for acceptance, calls onSuccess. A failed post clears both progress flags so the
 * buttons can be used again.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

import androidx.compose.runtime.Composable
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.profile.agreementWarning.AgreementWarningScreen
import io.drarino.common.model.Model

class AgreementAcceptanceScreen(
    private val onSuccess: (() -> Unit)? = null
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.AGREEMENT_ACCEPTANCE
    /**
     * Stays false until the server has recorded a choice, so canBeClosed reports the screen as not
     * closable until then.
     */
    private var canBeClosed = false

    private var title: String = Model.shared.localizationService.localizeTextKey("corporate_agreement_title")
    val model = AgreementAcceptanceModel.create(
        onReject = ::onReject,
        onAccept = ::onAccept
    )

    override fun canBeClosed(): Boolean {
        return canBeClosed
    }

    override val content: @Composable () -> Unit = {
        NavigationBlueContent(
            title,
            false,
            content = { AgreementAcceptanceContent(model) },
        )
    }

    private fun onReject() {
        model.isRejecting = true

        Model.shared.router.screenPush(
            AgreementWarningScreen { confirmed ->
                model.isRejecting = confirmed

                if (confirmed) {
                    updateAgreementAcceptance(
                        isAccepted = false
                    )
                }
            }
        )
    }

    private fun onAccept() {
        model.isAccepting = true
        updateAgreementAcceptance(
            isAccepted = true
        )
    }

    private fun updateAgreementAcceptance(isAccepted: Boolean) {
        // The subscription is kept in disposeBag. A result whose message is non-null counts as a
        // failure.
        disposeBag.add(Model.shared.userService.postAcceptance(agreementType = "corporate-bank-cards", accepted = isAccepted)
            .subscribe { optionalError ->

                if (optionalError.message != null) {
                    model.isAccepting = false
                    model.isRejecting = false
                } else {
                    // This is set before onBack, so canBeClosed already returns true during the
                    // back navigation.
                    canBeClosed = true
                    Model.shared.router.onBack()
                    if(isAccepted) {
                        this.onSuccess?.invoke()
                    }
                }
            })
    }
}
