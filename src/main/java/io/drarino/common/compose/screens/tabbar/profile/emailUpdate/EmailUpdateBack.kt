/*
 * One shared instance; each call passes a back request to the router.
 */
package io.drarino.common.compose.screens.tabbar.profile.emailUpdate

import io.drarino.common.model.Model

internal object EmailUpdateBack : () -> Unit {
    override fun invoke() {
        Model.shared.router.onBack()
    }
}
