/*
 * Function object that passes the model's Yandex Maps package and URI to onOpenUri.
 */
package io.drarino.common.compose.screens.address

internal class AddressYandexMapsAction(private val screen: AddressScreen) : () -> Unit {
    override fun invoke() = with(screen.model) {
        onOpenUri(yandexMapsPackage, yandexMapsUri)
    }
}
