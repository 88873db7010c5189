/*
 * Shows a popup listing one product's bank-card payment options and reports the chosen card's
 * binding id when the popup closes. onCreate subscribes to the products stream, which refills
 * items whenever a matching product is emitted, and the composable content renders items and
 * reacts to taps. Picking a card and closing by back both go through dismissSignal: setting it
 * asks PopupContent to dismiss, and its onDismissed callback sets isDismissed, calls
 * router.onBack() and passes bindingId to completion, which is null if no card was picked.
 */
package io.drarino.common.compose.screens.tabbar.products.productOptions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.entities.cardBindingId
import io.drarino.common.network.entities.isNewCard

/**
 * Popup screen which shows the list of the user's product payment options
 * which have payment method 'bank-card (payment card)'.
 * Completion is called when the popup is dismissed.
 *
 *  @param productId id of product used in the screen
 *  @param completion completion handler called when the popup is dismissed.
 *  Contains the card binding id of the selected payment option, or null if none was selected.
 * */
class ProductOptionsScreen(
    private val productId: String,
    val completion: (String?) -> Unit
) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.PRODUCT_OPTIONS
    /**
     * Compose state, so changing it recomposes content. Once true it is never reset, which also
     * turns off user dismissal through isDismissible and blocks further card selection.
     */
    internal var dismissSignal by mutableStateOf(false)
    /**
     * Plain field set only in onDismissed, read by canBeClosed so the screen reports it can close
     * only after the popup has finished dismissing.
     */
    var isDismissed: Boolean = false
    val title = Model.shared.localizationService.localizeTextKey("paymentMethods_header")
    /**
     * Replaced as a whole list by the products subscription; the private setter keeps writes
     * inside this class.
     */
    internal var items by mutableStateOf(listOf<PaymentOption>())
        private set

    /**
     * Stays null unless a saved card was tapped, so closing by back or outside the popup gives
     * completion null.
     */
    private var bindingId: String? = null
    override fun onCreate() {
        super.onCreate()
        // The subscription is kept in disposeBag with the screen's other subscriptions.
        disposeBag.add(
            Model.shared.productsService.products.observable.subscribe {
                // If no product has productId, items keep their previous value rather than being
                // cleared. For example, an emission of products A and B with productId C leaves
                // the list unchanged.
                it.firstOrNull { it.id == productId }?.let { userProduct ->
                    items = userProduct.paymentOptions.filter {
                        // Only options whose method equals exactly "bank-card" are kept; every
                        // other method is dropped.
                        it.method == "bank-card"
                    }
                }
            }
        )
    }

    override val content: @Composable () -> Unit = composable@{
        PopupContent(
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Header title text
                    Text(
                        modifier = Modifier.padding(vertical = 25.dp),
                        text = title,
                        textAlign = TextAlign.Center,
                        color = Color.Black,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black
                    )
                    Divider(
                        color = Color.Black.copy(alpha = 0.1f),
                        thickness = 1.dp
                    )
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        items(items) { item ->
                            ProductOptionsItemContent(item) {
                                // The new-card entry opens CardAddScreen and leaves the popup
                                // open. Any other entry records its binding id and starts
                                // dismissal; the dismissSignal check ignores later taps so the
                                // first choice cannot be overwritten while closing.
                                if (item.isNewCard) {
                                    Model.shared.router.screenPush(CardAddScreen())
                                } else if (!dismissSignal) {
                                    bindingId = item.cardBindingId
                                    // bindingId is assigned before the signal is raised, so
                                    // onDismissed reads the chosen id.
                                    dismissSignal = true
                                }
                            }
                            Divider(
                                color = Color.Black.copy(alpha = 0.1f),
                                thickness = 1.dp
                            )
                        }
                        // Trailing entry after the options; in demo mode it renders nothing.
                        item {
                            // bottom item that displays add card button for non-demo accounts
                            if (!Model.IS_DEMO) {
                                Column(
                                    modifier = Modifier.fillMaxWidth()
                                        .padding(vertical = 25.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    val text = Model.shared.localizationService.localizeTextKey("payFlow_bankCards_addNew")
                                    ImageButton(
                                        backgroundColor = AppColor.black,
                                        height = 40.dp,
                                        text = text,
                                        textColor = Color.White,
                                        fontSize = 16.sp
                                    ) {
                                        Model.shared.router.screenPush(CardAddScreen())
                                    }
                                }
                            }
                        }
                    }
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
                completion(bindingId)
            }
        )
    }

    /**
     * The first call starts dismissal and returns false, because onDismissed has not run yet. Once
     * onDismissed sets isDismissed, later calls return true without raising the signal again.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
}
