/*
 * Holds the resolved screen values and carries out the three tap actions through the shared app
 * model. The agreement and card-add taps push a web view or the card-add screen onto the router.
 * Card removal clears the stored card and calls the delete service, showing any non-blank error
 * message as a toast.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd.MagnitCardAddScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.helpers.OptionalError
import io.drarino.common.model.Model
import io.reactivex.rxjava3.disposables.CompositeDisposable

internal data class ProductsMagnitModelImpl (
    override val titleText: String,
    override val iconResId: Int,
    override val headerText: String,
    override val messageTopText: String,
    override val messageBottomText: String,
    override val buttonText: String,
    override val agreementUrl: String,
    override val agreementText: String,
    override val cardMagnitIconResId: Int,
    override val cardDeleteIconResId: Int
): ProductsMagnitModel {

    /**
     * Compose state, so composables that read it recompose when it is assigned; because it sits
     * outside the constructor, the data class leaves it out of equals, hashCode and copy.
     */
    override var cardNumber: String by mutableStateOf("")

    private var disposeBag = CompositeDisposable()

    // ///
    // Actions
    // ///

    override fun onTapAgreement() {
        // The blank check covers the empty value that create sets when no agreement URL is
        // configured.
        if (agreementUrl.isNotBlank()) {
            Model.shared.router.screenPush(WebViewScreen(agreementUrl))
        }
    }

    override fun onTapCardAdd() {
        Model.shared.router.screenPush(MagnitCardAddScreen())
    }

    override fun onTapCardRemove() {
        // The preference is cleared before the request finishes, so it stays empty even if
        // deletion fails, and cardNumber itself is not changed here.
        Model.shared.preferences.userMagnitCard.value = ""
        disposeBag.add(Model.shared.userService.deleteMagnitCard()
            .subscribe { error: OptionalError ->
                val errorMessage = error.message
                if (errorMessage != null && errorMessage.isNotBlank()) {
                    Model.shared.toastAction?.invoke(errorMessage)
                }
            })
    }

}
