/*
 * Singleton callback that sends a back press to the shared router.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

import io.drarino.common.model.Model

internal object BackAction : () -> Unit {
    override fun invoke() {
        Model.shared.router.onBack()
    }
}
