/*
 * Wraps the agreement warning as a routed screen that delays its own closing. A close attempt
 * first raises the model's dismiss signal. When the content later reports dismissal, the screen
 * navigates back and passes the user's choice to the completion.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementWarning

import androidx.compose.runtime.Composable

import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class AgreementWarningScreen(completion: (Boolean) -> Unit): ScreenInterface() {
    override val tag = ScreenTag.AGREEMENT_WARNING
    override val content = @Composable {
        AgreementWarningContent(model) {
            // Set before onBack, so a canBeClosed check made during that navigation returns true.
            // Completion then receives whether rejection was confirmed.
            isDismissed = true
            Model.shared.router.onBack()
            completion(model.isRejectingConfirmed)
        }
    }

    val model = AgreementWarningModel()

    // set once the content has dismissed itself; until then closing only signals the dismissal
    var isDismissed = false

    /**
     * Returns false until the content's callback has run. The guard writes the signal only while
     * it is still false.
     */
    override fun canBeClosed(): Boolean {
        if (!model.dismissSignal) {
            model.dismissSignal = true
        }
        return isDismissed
    }
}
