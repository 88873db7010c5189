package io.drarino.common.compose.screens.tabbar.profile.about

import io.drarino.common.model.Model

/**
 * Starts the app update through the activity's handler; with none set, a tap does nothing.
 */
internal object UpdateClickAction : () -> Unit {
    override fun invoke() {
        Model.shared.updateAction?.invoke()
    }
}
