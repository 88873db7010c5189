/*
 * Function object that calls the shared router's onBack when invoked.
 */
package io.drarino.common.compose.screens.feedback.nps

import io.drarino.common.model.Model

internal object BackAction : () -> Unit {

    override fun invoke() {
        Model.shared.router.onBack()
    }
}
