/*
 * Stateless back handler: each call goes to the router's onBack.
 */
package io.drarino.common.compose.screens.tabbar.profile.about

import io.drarino.common.model.Model

internal object NavigationBackAction : () -> Unit {
    override fun invoke() {
        Model.shared.router.onBack()
    }
}
