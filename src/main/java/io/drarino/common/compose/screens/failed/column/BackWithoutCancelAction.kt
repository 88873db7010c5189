/*
 * Retry button handler: marks the failed-column screen as not canceled, then asks the shared
 * router to go back.
 */
package io.drarino.common.compose.screens.failed.column

import io.drarino.common.model.Model

internal class BackWithoutCancelAction (
    private val screen: FailedColumnScreen
) : () -> Unit {

    override operator fun invoke() {
        screen.isCanceled = false
        with (Model.shared.router) {
            onBack()
        }
    }
}
