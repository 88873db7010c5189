/*
 * Function object that passes the model's Yandex Navigator package and URI to onOpenUri.
 */
package io.drarino.common.compose.screens.address

internal class AddressYandexNavigatorAction(private val screen: AddressScreen) : () -> Unit {
    override fun invoke() = with(screen.model) {
        onOpenUri(yandexNavigatorPackage, yandexNavigatorUri)
    }
}
