/*
 * Builds the screen that lists the user's bound cards, together with the composable helpers its
 * content uses. onCreate subscribes to the stored card bindings, maps each binding that carries
 * bank card data to a row model, and writes the result to the Compose state models; the
 * subscription is kept in the screen's disposeBag. The empty-state and footer composables read the
 * localized strings the screen prepares at construction, and the footer pushes CardAddScreen.
 * cardBindingsItemAction builds a row's remove handler, which pushes a ConfirmScreen and calls the
 * user service only from its onConfirm.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.confirm.ConfirmScreen
import io.drarino.common.compose.screens.tabbar.profile.cardAdd.CardAddScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.PaymentOptionExtension
import io.drarino.common.network.entities.formattedMaskedPan
import io.drarino.common.network.entities.iconId

/**
 * The user's bound bank cards, each with a remove button, and a button that adds one. The list
 * follows the stored card bindings, which the service refreshes after an add or a removal.
 */
class CardBindingsScreen : ScreenInterface() {
    override val tag = ScreenTag.CARD_BINDINGS

    private val title = Model.shared.localizationService.localizeTextKey("profile_userCards_title")
    /**
     * These strings are internal so the composables below can read them from the screen; each is
     * localized once, at construction.
     */
    internal val emptyHeader = Model.shared.localizationService.localizeTextKey("profile_userCards_emptyHeader")
    internal val emptyMessage = Model.shared.localizationService.localizeTextKey("profile_userCards_emptyMessage")
    internal val emptyHint = Model.shared.localizationService.localizeTextKey("profile_userCards_emptyHint")
    internal val addNew = Model.shared.localizationService.localizeTextKey("profile_userCards_addNew")

    /**
     * Compose state, so a write from the subscription recomposes whatever reads it; the private
     * setter means only this class assigns it.
     */
    internal var models by mutableStateOf(listOf<CardBindingsItemModel>())
        private set

    /**
     * CardBindingsContent(this) returns a composable function, which is invoked right away inside
     * the navigation content slot.
     */
    override val content: @Composable () -> Unit = {
        NavigationBlueContent(
            title = title,
            content = { CardBindingsContent(this)() },
            onBack = CardBindingsBackAction
        )
    }

    override fun onCreate() {
        super.onCreate()
        // The pattern and the icon id are read once per onCreate, outside the subscriber, so every
        // emission formats its rows with the same values.
        val maskedPanArgs = Model.shared.localizationService.localizeTextKey("profile_userCards_cardBinding_maskedPanArgs")
        val deleteResId = Model.shared.resources.getDrawableResId("ic_card_recycle")

        // distinctUntilChanged drops an emission that is equal to the previous one, so an
        // identical rewrite doesn't rebuild the list. A null cardBindings list gives an empty
        // models list and so the empty state. A binding with another extension type or null card
        // data is skipped, and each kept card's formatted masked number fills the placeholder in
        // maskedPanArgs.
        disposeBag.add(
            Model.shared.preferences.userCardBindings.observable.distinctUntilChanged().subscribe { bindings ->
                // Only bindings that carry bank card data can be shown as a card row.
                models = (bindings.cardBindings ?: listOf()).mapNotNull { binding ->
                    (binding.extension as? PaymentOptionExtension.BankCard)?.data?.let { card ->
                        CardBindingsItemModel(
                            bindingId = binding.id,
                            cardIconResId = card.iconId,
                            cardMaskedPan = String.format(maskedPanArgs, card.formattedMaskedPan),
                            deleteResId = deleteResId,
                        )
                    }
                }
            }
        )
    }
}

/**
 * A fixed 20dp gap placed above the list.
 */
@Composable
internal fun cardBindingsHeader() {
    Spacer(modifier = Modifier.height(20.dp))
}

/**
 * The empty state stacks the header, message and hint centred, with 12dp between them; the caller
 * decides when to show it.
 */
@Composable
internal fun cardBindingsEmptyContent(screen: CardBindingsScreen) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(40.dp))
        Text(
            text = screen.emptyHeader,
            color = Color.Black,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = screen.emptyMessage,
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = screen.emptyHint,
            color = ConstantsColors.CLOUDY_BLUE_THREE,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The add button is always enabled, and each tap pushes a newly built CardAddScreen.
 */
@Composable
internal fun cardBindingsFooter(screen: CardBindingsScreen) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp)) {
        Spacer(modifier = Modifier.height(30.dp))
        CustomButton(
            text = screen.addNew,
            isEnabled = true,
            isLoading = false,
            onClick = { Model.shared.router.screenPush(CardAddScreen()) }
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}

/**
 * The remove button asks first; once confirmed the binding is deleted, and a failure is shown as a
 * toast.
 */
internal fun cardBindingsItemAction(model: CardBindingsItemModel): () -> Unit = {
    val localizationService = Model.shared.localizationService
    Model.shared.router.screenPush(
        ConfirmScreen(
            title = localizationService.localizeTextKey("profile_userCards_removeHeader"),
            confirmText = localizationService.localizeTextKey("profile_userCards_removeConfirm"),
            cancelText = localizationService.localizeTextKey("profile_userCards_removeCancel"),
            onConfirm = {
                Model.shared.userService.deleteCardBinding(model.bindingId).subscribe { error ->
                    error.message?.let { Model.shared.toastAction?.invoke(it) }
                }
            }
        )
    )
}
