package io.drarino.common.compose.screens.noInternet

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.compose.interfaces.navigation.NavigationWhiteContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * Drawn by the router above everything while the network is unavailable; it goes away by itself
 * when the network comes back.
 */
class NoInternetScreen : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.NO_INTERNET

    internal val model = NoInternetModel.create()

    override val statusBarDarkContentEnabled: Boolean = true
    override val backgroundBrush: Brush = SolidColor(Color.White)

    override val content: @Composable () -> Unit = {
        NavigationWhiteContent(
            "",
            false,
            false,
            false,
            false,
            { NoInternetContent(model) { onRetry() } }
        )
    }

    override fun canBeClosed(): Boolean = false

    /**
     * Asks the system again whether a network with internet is up; if so the router is told, and
     * it removes this screen. Otherwise the button is ready again.
     */
    internal fun onRetry() {
        model.isLoading = true
        val manager = Model.shared.router.context.getSystemService(ConnectivityManager::class.java)
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        if (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true) {
            Model.shared.network.isNetworkAvailable.value = true
        } else {
            model.isLoading = false
        }
    }
}
