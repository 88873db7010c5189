/*
 * Forwards a back action to the shared model's router through onBack.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import io.drarino.common.model.Model

internal object ProductPackBackHandler : Function0<Unit> {
    override fun invoke() {
        Model.shared.router.onBack()
    }
}
