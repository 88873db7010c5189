/*
 * Adapts the model's accept callback into a standalone callable function object.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

internal class AgreementAcceptAction(private val model: AgreementAcceptanceModel) : () -> Unit {
    override fun invoke() = model.onAccept.invoke()
}
