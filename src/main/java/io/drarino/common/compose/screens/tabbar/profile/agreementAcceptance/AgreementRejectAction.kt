/*
 * Adapts the model's reject callback into a standalone callable function object.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

internal class AgreementRejectAction(private val model: AgreementAcceptanceModel) : () -> Unit {
    override fun invoke() = model.onReject.invoke()
}
