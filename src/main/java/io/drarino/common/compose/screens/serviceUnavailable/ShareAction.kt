/*
 * Calls Model.shared.shareAction with null and does nothing when it is unset.
 */
package io.drarino.common.compose.screens.serviceUnavailable

import io.drarino.common.model.Model

internal object ShareAction: () -> Unit {
    override fun invoke() {
        Model.shared.shareAction?.invoke(null)
    }
}
