/*
 * Builds a blue navigation frame titled from the model, with back shown and close hidden, and
 * fills its body through boxContent. On construction it subscribes to the stored card number and
 * writes a space-grouped copy into the model. The subscription is added to disposeBag.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class ProductsMagnitScreen(internal val model: ProductsMagnitModel) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.PRODUCT_MAGNIT

    override val content: (@Composable () -> Unit) = {

        NavigationBlueContent(
            model.titleText,
            backVisible = true,
            backEnabled = true,
            closeVisible = false,
            closeEnabled = false,
            content = {
                BoxWithConstraints(Modifier.fillMaxSize()) {
                    // Passes the screen so the body can reach its model and build the tap actions.
                    boxContent(this@ProductsMagnitScreen, this)
                }
            },
            onBack = BackAction
            )
    }

    init {
        // Formats the card number in groups of four digits
        Model.shared.preferences.userMagnitCard.observable.subscribe { cardNumber: String ->
            var newNumber = ""
            var i = 0
            cardNumber.forEach {
                newNumber += it
                // Spaces follow the 4th, 8th and 12th characters: "1234567890123456" becomes "1234
                // 5678 9012 3456", and exactly 12 characters leave a trailing space.
                if (i == 3 || i == 7 || i == 11) {
                    newNumber += " "
                }
                i++
            }
            model.cardNumber = newNumber
        }.also { disposeBag.add(it) }
    }
}
