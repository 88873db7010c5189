/*
 * Holds the built address menu data and three availability flags, which validate fills by asking
 * the shared resources whether each app package can be opened.
 */
package io.drarino.common.compose.screens.address

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class AddressModelImpl(
    override val address: String,
    override val copyText: String,
    override val yandexMapsText: String,
    override val yandexMapsUri: String,
    override val yandexMapsPackage: String,
    override val yandexNavigatorText: String,
    override val yandexNavigatorUri: String,
    override val yandexNavigatorPackage: String,
    override val googleMapsText: String,
    override val googleMapsUri: String,
    override val googleMapsPackage: String,
    override val onCopyText: () -> Unit,
    override val onOpenUri: (String, String) -> Unit,
) : AddressModel {
    /**
     * The flags are Compose state starting at false, so a composable reading them recomposes when
     * validate changes them.
     */
    override var yandexMapsIsAvailable: Boolean by mutableStateOf(false)
    override var yandexNavigatorIsAvailable: Boolean by mutableStateOf(false)
    override var googleMapsIsAvailable: Boolean by mutableStateOf(false)

    /**
     * Can be called again to refresh the flags. Data class equality ignores them, since they are
     * not constructor properties.
     */
    override fun validate() {
        val resources = Model.shared.resources
        yandexMapsIsAvailable = resources.canOpen(yandexMapsPackage)
        yandexNavigatorIsAvailable = resources.canOpen(yandexNavigatorPackage)
        googleMapsIsAvailable = resources.canOpen(googleMapsPackage)
    }
}
