/*
 * Singleton action that pops the top screen from the shared model's router.
 */
package io.drarino.common.compose.screens.confirm

import io.drarino.common.model.Model

internal object ConfirmScreenPopPrimary: () -> Unit {
    override fun invoke() {
        Model.shared.router.screenPop()
    }
}
