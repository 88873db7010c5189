/*
 * Function value that asks the shared model's router to go back.
 */
package io.drarino.common.compose.screens.feedback.overall

import io.drarino.common.model.Model

internal object NavigateBack : () -> Unit {
    override fun invoke() {
        Model.shared.router.onBack()
    }
}
