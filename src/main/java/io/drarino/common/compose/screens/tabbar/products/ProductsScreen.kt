/*
 * Builds the products tab: a header showing the selected fuel and its balance sits above a white
 * rounded panel that lists the products for that fuel. onCreate starts two combineLatest streams.
 * The first turns products, the selected fuel type, fuel storage and location id into a
 * ProductsState, and update() spreads that state over the header widget and the list model. The
 * second derives the loyalty link, its registration action and the banner ids from settings and
 * acceptances. update() also stores fuelTypes, fuelStorage and the maximum price, which the fuel
 * picker and pack screens read only later, when a tap pushes them.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.helpers.DecimalFormatter
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarChild
import io.drarino.common.compose.screens.tabbar.products.productPack.ProductPackModel
import io.drarino.common.compose.screens.tabbar.products.productPack.ProductPackScreen
import io.drarino.common.compose.screens.tabbar.products.productSelect.ProductSelectModel
import io.drarino.common.compose.screens.tabbar.products.productSelect.ProductSelectScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserFuelGroup
import io.drarino.common.network.entities.UserFuelStorageItem
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.entities.checkIsPackage
import io.drarino.common.network.entities.fuelTypeFromSku
import io.drarino.common.network.entities.priceByLiter
import io.drarino.turbo.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

class ProductsScreen : TabBarChild() {
    override val tag = ScreenTag.PRODUCTS
    override var tabTitle = Model.shared.localizationService.localizeTextKey("tabbar_buyTab_title")
    override var tabIconResId: Int = R.drawable.ic_tab_products

    private val widget = ProductsWidgetModel.create()
    /**
     * widget drives the header and model drives the panel; the pack callback passes through
     * onPackSelect so the price it uses is read at tap time, not at creation.
     */
    private val model = ProductsModel.create(onPackSelect = { onPackSelect(it) })

    /**
     * Fuel types offered by the products list and the storage items of the current location; the
     * fuel picker is built from them.
     */
    private var fuelTypes: List<String> = listOf()
    /**
     * Holds only the items whose locationId matches the latest state, so a picker opened after a
     * region change sees that region's storage.
     */
    private var fuelStorage: List<UserFuelStorageItem> = listOf()

    override val content: @Composable () -> Unit = {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(ConstantsColors.LIFTED_BLUE)) {

            // Drawn first, so the widget and the panel composed after it sit on top of this image.
            if (Model.shared.preferences.isNY2024) {
                Image(painter = painterResource(id = R.drawable.img_ny2024_header),
                    contentDescription = null, modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }

            // The header shows the selected fuel; a tap opens the fuel picker.
            ProductsWidgetContent(model = widget)

            // Background and clip share this shape, so the panel's fill and its content are both
            // cut to the rounded top. The top offset is 64 dp plus the status bar inset, which
            // leaves the header visible above the panel.
            val cs = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            Box(modifier = Modifier
                .padding(top = 64.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
                .background(Color.White, cs)
                .clip(cs)) {
                ProductsContent(model = model)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Both combineLatest calls below wait until every source has emitted at least once, so
        // update() and the settings handler do not run before then.
        val localizer = Model.shared.localizationService
        val preferences = Model.shared.preferences

        widget.onSelect = { onFuelSelect() }
        model.digitalTitleText = localizer.localizeTextKey("tabbar_buyTab_digital_title")

        // Products, the selected fuel, the balance and the region together decide what the tab
        // shows, so any of them changing rebuilds it.
        disposeBag.add(
            Observable.combineLatest(
                Model.shared.productsService.products.observable,
                preferences.userFuelType.observable,
                preferences.userFuelStorage.observable,
                preferences.locationIdObservable
            ) { products, fuelType, storage, locationId ->
                ProductsState(products, fuelType, storage.embedded?.fuelStorageItems ?: listOf(), locationId)
            }.subscribe { update(it) }
        )

        // Any later change to settings or to acceptances recomputes every value set in this
        // handler.
        disposeBag.add(
            Observable.combineLatest(
                preferences.userSettings.observable,
                preferences.userAcceptances.observable
            ) { settings, acceptances -> Pair(settings, acceptances) }
                .subscribe { (settings, acceptances) ->
                    // The digital section links to the loyalty agreement until it is accepted,
                    // then to the accepted page. A missing translation hides the section.
                    val promo = settings.preferences?.loyaltyProgram ?: ""
                    // Example: promo "a.b" that is not yet accepted gives the key
                    // "loyalty_agreementUrl_ab", because dots are stripped before the lookup.
                    val isAccepted = acceptances.acceptances.any { it.agreementId == promo }
                    val key = if (isAccepted) "tabbar_buyTab_digital_acceptedUrl" else "loyalty_agreementUrl_${promo.replace(".", "")}"
                    // With a blank promo no lookup is made, so url equals key and the link below
                    // becomes empty.
                    val url = if (promo.isNotBlank()) localizer.localizeTextKey(key) else key
                    model.digitalPromoUrl = if (url == key) "" else url
                    // Once the promo is accepted, null removes the registration action; otherwise
                    // the lambda captures this promo value.
                    model.digitalRegistered = if (isAccepted) null else { { registeredForPromo(promo) } }

                    // Banners with no location filter show in every location.
                    val locationId = settings.preferences?.locationId ?: preferences.defaultLocationId
                    // Example: with locationId "7", a banner filtered to ["3","7"] and a banner
                    // with a null filter both pass, while one filtered to ["3"] is dropped.
                    model.promoBannerIds = (settings.defaults?.availableBanners ?: listOf()).filter {
                        val ids = it.filterLocationIds ?: listOf()
                        ids.isEmpty() || ids.contains(locationId)
                    }.map { it.id }
                }
        )
    }

    /**
     * Runs on each ProductsState. Fuel groups are read directly from preferences, so a change to
     * the groups alone is picked up only at the next emission.
     */
    private fun update(state: ProductsState) {
        val localizer = Model.shared.localizationService
        val groups = Model.shared.preferences.userFuelGroups.value.fuelGroups ?: listOf()

        // Fuel types come from all products, not only those of the selected fuel; blank types are
        // dropped and distinct() keeps first-seen order.
        fuelTypes = state.products.map { it.fuelTypeFromSku }.filter { it.isNotBlank() }.distinct()
        fuelStorage = state.storage.filter { it.locationId == state.locationId }

        // If no storage item matches the selected fuel, liters is 0.0, which also hides the
        // balance below.
        val liters = fuelStorage.firstOrNull { it.fuelType == state.fuelType }?.totalLiters ?: 0.0
        widget.update(localizer.localizeFuelKey(state.fuelType), liters)
        model.balanceAmount = "${DecimalFormatter.format(liters)} ${model.litersSymbol}"
        model.balanceVisible = liters > 0
        model.regionLocationText = localizer.localizeTextKey("regions_locations_${state.locationId}")

        // Each product is shown with the fuel group whose tag it carries.
        val products = state.products.filter { it.fuelTypeFromSku == state.fuelType }
        // A product that carries no group's tag gets an empty UserFuelGroup; when several groups
        // match, the first in userFuelGroups wins.
        val items = products.map { product ->
            ProductsItemModel.create(product, groups.firstOrNull { it.tag != null && product.tags.contains(it.tag) } ?: UserFuelGroup())
        }
        // This is 0.0 when no product matches the selected fuel; pack screens receive this value
        // when a pack is tapped.
        model.maximumPrice = products.maxOfOrNull { it.priceByLiter } ?: 0.0
        // The == true and == false tests split the items between the pack list and the slider, so
        // an item with a null product lands in neither.
        model.productPackModels = items.filter { it.product?.checkIsPackage() == true }
        // The slider restarts only when the liters product itself changes.
        val literModel = items.firstOrNull { it.product?.checkIsPackage() == false }
        // Comparing ids keeps the slider in place when only the balance or region changes; losing
        // the liters product, which gives a null id, also triggers the update.
        if (literModel?.product?.id != model.productLiterModel?.product?.id) {
            model.updateWithLiters(literModel)
        }
    }

    /**
     * Uses the maximumPrice left by the most recent update().
     */
    private fun onPackSelect(product: UserProduct) {
        Model.shared.router.screenPush(
            ProductPackScreen(ProductPackModel.create(product, model.maximumPrice))
        )
    }

    /**
     * The picker receives the fuel types and the location-filtered storage left by the last
     * update().
     */
    private fun onFuelSelect() {
        // The picker stores the chosen fuel type in preferences, which updates this tab.
        Model.shared.router.screenPush(
            ProductSelectScreen(ProductSelectModel.create(Model.shared.preferences.userFuelType.value, fuelTypes, fuelStorage))
        )
    }

    /**
     * Posts acceptance of this promo with "loyalty-program" and true. If userAcceptances later
     * includes the promo, the settings stream switches the link and clears this action.
     */
    private fun registeredForPromo(promo: String) {
        disposeBag.add(
            Model.shared.userService.postAcceptance(promo, "loyalty-program", true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val message = it.message
                    // A toast is shown only for a non-blank message.
                    if (!message.isNullOrBlank()) {
                        // If toastAction is null, the message is dropped.
                        Model.shared.toastAction?.invoke(message)
                    }
                }
        )
    }

    /**
     * Snapshot of one combined emission; storage has already been unwrapped from its embedded
     * list, and a missing list becomes empty.
     */
    private data class ProductsState(
        val products: List<UserProduct>,
        val fuelType: String,
        val storage: List<UserFuelStorageItem>,
        val locationId: String
    )
}
