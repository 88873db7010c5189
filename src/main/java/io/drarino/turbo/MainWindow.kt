package io.drarino.turbo

import androidx.compose.runtime.Composable
import io.drarino.common.model.Model

/**
 * Root content of TurboActivity: the router draws the screens, messages and notifications.
 */
@Composable
fun MainWindow() {
    Model.shared.router.routerContent()
}
