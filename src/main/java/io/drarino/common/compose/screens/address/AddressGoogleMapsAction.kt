/*
 * Function object that passes the model's Google Maps package and URI to onOpenUri.
 */
package io.drarino.common.compose.screens.address

internal class AddressGoogleMapsAction(private val screen: AddressScreen) : () -> Unit {
    override fun invoke() = with(screen.model) {
        onOpenUri(googleMapsPackage, googleMapsUri)
    }
}
