package io.drarino.common.compose.screens.versionUnsupported

import androidx.compose.runtime.Composable
import io.drarino.common.compose.interfaces.navigation.NavigationWhiteContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * Root screen while the back end refuses this app version; only an update leads on.
 */
class VersionUnsupportedScreen : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.VERSION_UNSUPPORTED

    internal val model = VersionUnsupportedModel.create()

    override val statusBarDarkContentEnabled: Boolean = true

    override val content: @Composable () -> Unit = {
        NavigationWhiteContent(
            "",
            false,
            false,
            false,
            false,
            { VersionUnsupportedContent(model) { onUpdate() } }
        )
    }

    override fun canBeClosed(): Boolean = false

    /**
     * Starts the in-app update the activity set up; without one, the store link is opened.
     */
    internal fun onUpdate() {
        Model.shared.updateAction?.invoke() ?: Model.shared.router.openExternalLink(model.link)
    }
}
