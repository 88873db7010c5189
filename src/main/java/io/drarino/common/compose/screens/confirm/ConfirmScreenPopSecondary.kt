/*
 * Singleton action that pops one screen off the shared model's router.
 */
package io.drarino.common.compose.screens.confirm

import io.drarino.common.model.Model

internal object ConfirmScreenPopSecondary: () -> Unit {
    override fun invoke() {
        Model.shared.router.screenPop()
    }
}
