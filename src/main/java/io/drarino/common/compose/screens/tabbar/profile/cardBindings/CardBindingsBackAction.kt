/*
 * Singleton callback that, when invoked, tells the shared model's router to go back.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

import io.drarino.common.model.Model

internal object CardBindingsBackAction : () -> Unit {
    override fun invoke() = goBack()

    private fun goBack() {
        Model.shared.router.onBack()
    }
}
