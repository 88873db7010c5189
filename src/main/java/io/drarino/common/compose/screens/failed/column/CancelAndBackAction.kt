/*
 * Cancel handler: marks the failed-column screen as canceled, then asks the shared router to go
 * back.
 */
package io.drarino.common.compose.screens.failed.column

import io.drarino.common.model.Model

internal class CancelAndBackAction (
    private val screen: FailedColumnScreen
    ) : () -> Unit {

    override operator fun invoke() {
        screen.isCanceled = true
        with(Model.shared.router) {
            onBack()
        }
    }
}
