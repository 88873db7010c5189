/*
 * Runs the refuel tab: a map with fuel filter chips above it, map controls, an optional loyalty
 * promo button and two bottom panels sized from the map area's height. The subscribe method
 * connects map service callbacks and preference streams to Compose state and to the map service,
 * and a flag keeps that wiring to one pass. Chip taps rewrite the saved chip ids and then call
 * updateFilters. updateFilters rebuilds the chips from preferences and stores the fuel types of
 * the selected chips in mapFuelTypes. Tab and lifecycle callbacks switch the map's visibility on
 * and off.
 */
package io.drarino.common.compose.screens.tabbar.refuel

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.jakewharton.rxrelay3.BehaviorRelay
import com.jakewharton.rxrelay3.PublishRelay
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarChild
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.refuelTop.RefuelTopContent
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionModel
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.StationModel
import io.drarino.common.compose.screens.tabbar.refuel.station.StationScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationCache.StationCacheContent
import io.drarino.common.compose.screens.tabbar.refuel.stationCache.StationCacheModel
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.StationMiniModel
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.StationMiniScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.turbo.BuildConfig
import io.drarino.turbo.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class RefuelScreen : TabBarChild() {
    override val tag: ScreenTag = ScreenTag.REFUEL
    override var tabTitle: String = Model.shared.localizationService.localizeTextKey("tabbar_fuelingTab_title")
    override var tabIconResId: Int = R.drawable.ic_tab_refuel

    /**
     * Height reported by the station mini screen, starting at 0.dp; it is combined with the
     * selected station id to set the map's focus region.
     */
    private val stationHeight = BehaviorRelay.createDefault<Dp>(0.dp)
    /**
     * Its state is fed from the cacheState preference in subscribe; the closure given here asks
     * the stations service to update stations.
     */
    private val cacheModel = StationCacheModel.create { Model.shared.stationsService.updateStations() }
    /**
     * Starts as true, so the session restore in subscribe, which waits for the first true value,
     * fires when it subscribes unless didDeselect has already pushed false.
     */
    private val isSelected = BehaviorRelay.createDefault<Boolean>(true)
    /**
     * Chip ids for the "all" chip and the stored-liters chip; they are saved in mapFuelLists
     * alongside fuel and promo ids.
     */
    private val fuelListAll = "FUEL_LIST_ALL"
    private val fuelListStorage = "FUEL_LIST_STORAGE"
    /**
     * onCreate and onPresent both call subscribe; this flag makes the stream wiring happen only
     * once per instance.
     */
    private var isSubscribed = false

    /**
     * mapFuelLists holds the ids of the selected chips. Tapping "all" clears it, tapping a
     * selected chip removes its id and tapping an unselected one adds it. Example: saved ["A"],
     * tap unselected "B" gives ["A","B"], then tap "all" gives []. updateFilters then rebuilds the
     * chip selection from the saved list.
     */
    private val filterModel = RefuelFilterControlModel.create { filter ->
        var filterList = Model.shared.preferences.mapFuelLists.value.list
        if (filter.id == fuelListAll) {
            filterList = listOf()
        } else if (filter.isSelected) {
            if (filterList.contains(filter.id)) {
                filterList = filterList.filter { it != filter.id }
            }
        } else {
            if (!filterList.contains(filter.id)) {
                filterList = filterList + filter.id
            }
        }
        Model.shared.preferences.mapFuelLists.value = PreferencesList(filterList)
        updateFilters()
    }

    /**
     * Compose state read by content. isAligned comes from azimuth changes, and zoom is only set in
     * debug builds. digitalPromo and digitalPromoUrl come from the promo subscription.
     */
    private var isAligned by mutableStateOf(true)
    private var digitalPromo by mutableStateOf("")
    private var digitalPromoUrl by mutableStateOf("")
    private var zoom by mutableStateOf("")

    override val content = @Composable {
        Box(Modifier
            .fillMaxSize()
            .background(ConstantsColors.LIFTED_BLUE)
        ) {
            // Drawn first, so the filter bar and map panel render on top of this header image.
            if (Model.shared.preferences.isNY2024) {
                Image(
                    painterResource(R.drawable.img_ny2024_header),
                    null,
                    Modifier.Companion
                        .align(Alignment.TopCenter)
                        .fillMaxWidth(),
                    contentScale = ContentScale.Companion.FillWidth
                )
            }
            // Filter bar box; the white map panel is drawn after it, so it covers any part of this
            // box that they share.
            Box(Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(92.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
            ) {
                RefuelFilterControlContent(model = filterModel)
            }
            // Only the top corners are rounded, and clipping with the same shape keeps the map
            // view inside them.
            val backgroundShape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp, bottomEnd = 0.dp, bottomStart = 0.dp)
            // BoxWithConstraints provides maxHeight, which the two panels at the end of this block
            // use for their layout.
            BoxWithConstraints(Modifier
                .padding(top = 64.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
                .background(Color.Companion.White, backgroundShape)
                .clip(backgroundShape)
            ) {
                // The factory returns the map service's shared mapView rather than building a new
                // view.
                AndroidView(factory = { Model.shared.mapService.mapView }, modifier = Modifier.Companion.fillMaxSize() )
                // Each control forwards to the map service; the location button animates to
                // whatever locationLast holds at tap time.
                RefuelMapControlContent(
                    modifier = Modifier.Companion.align(Alignment.CenterEnd)
                        .padding(end = 12.dp),
                    isAligned = isAligned,
                    zoom = zoom,
                    onTapLocation = {
                        Model.shared.mapService.animateToLocation(Model.shared.locationService.locationLast.value)
                    },
                    onTapZoomIn = {
                        Model.shared.mapService.zoomIn()
                    },
                    onTapZoomOut = {
                        Model.shared.mapService.zoomOut()
                    },
                    onTapNorth = {
                        Model.shared.mapService.align()
                    }
                )
                // The URL is non-blank only when a promo exists, it is not yet accepted, the
                // visibility preference is true and a localized URL was found (see subscribe).
                if (digitalPromoUrl.isNotBlank()) {
                    // On tap, opens the agreement web view with a callback that posts acceptance.
                    // It then sets the visibility preference to false, which through the promo
                    // subscription clears digitalPromoUrl and removes this button.
                    RefuelDigitalPromoContent(
                        modifier = Modifier.Companion.align(Alignment.TopEnd)
                            .padding(top = 20.dp, end = 20.dp),
                        onTap = {
                            val screen = WebViewScreen(
                                digitalPromoUrl,
                                Model.shared.localizationService.localizeTextKey("webview_digital")
                            ) { registeredForPromo(digitalPromo) }
                            Model.shared.router.screenPush(screen)
                            Model.shared.preferences.isMapDigitalPromoVisible.value = false
                        }
                    )
                }
                // Both panels receive the map area's maximum height from BoxWithConstraints.
                RefuelTopContent(maxHeight, Model.shared.mapService.topModel)
                StationCacheContent(maxHeight, cacheModel)
            }
        }
    }

    /**
     * When arriving from another tab, marks the screen selected before delegating to super.
     * Tapping the tab again while already selected makes the map visible and shows the closest
     * station instead.
     */
    override fun didSelect() {
        if (!tabSelected) {
            isSelected.accept(true)
            super.didSelect()
        } else {
            Model.shared.mapService.onVisibilityChanged(true)
            Model.shared.mapService.showClosestStation()
        }
    }

    /**
     * Only acts when this tab is selected: it pushes false to isSelected and hides the map before
     * super runs.
     */
    override fun didDeselect() {
        if (tabSelected) {
            isSelected.accept(false)
            Model.shared.mapService.onVisibilityChanged(false)
            super.didDeselect()
        }
    }

    /**
     * Both onCreate and onPresent call subscribe; the isSubscribed guard inside it prevents
     * duplicate stream wiring.
     */
    override fun onCreate() {
        super.onCreate()
        subscribe()
    }

    override fun onPresent() {
        super.onPresent()
        subscribe()
        Model.shared.mapService.onVisibilityChanged(true)
    }

    /**
     * Pairs with onPresent: the map is marked invisible while the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        Model.shared.mapService.onVisibilityChanged(false)
    }

    /**
     * Posts acceptance of the promo under "loyalty-program" with value true, and shows the
     * response message as a toast when it is not blank; the subscription is held in disposeBag.
     */
    private fun registeredForPromo(promo: String) {
        disposeBag.add(
            Model.shared.userService.postAcceptance(promo, "loyalty-program", true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val message = it.message
                    if (!message.isNullOrBlank()) {
                        Model.shared.toastAction?.invoke(message)
                    }
                }
        )
    }

    private fun subscribe() {
        // Runs on every call, before the once-only guard, so the map service's onCreate is
        // repeated on each onCreate and onPresent.
        Model.shared.mapService.onCreate()

        if (isSubscribed) return
        isSubscribed = true

        // Zoom text is shown only in debug builds, with two decimals: 12.3456 becomes "12.35".
        if (BuildConfig.DEBUG_ENABLE) {
            Model.shared.mapService.onZoomChange = {
                zoom = String.format("%.2f", it)
            }
        }

        // Azimuth values become "aligned" flags (true only for exactly 0f); each reaches isAligned
        // 250 ms after it is reported.
        val relay = PublishRelay.create<Boolean>()
        Model.shared.mapService.onAzimuthChange = {
            relay.accept(it == 0f)
        }
        disposeBag.add(
            relay.delay(250, TimeUnit.MILLISECONDS)
                .subscribe { isAligned = it }
        )

        // Forwards every location value to the map service.
        val location = Model.shared.locationService.locationLast
        disposeBag.add(
            location.observable.subscribe {
                Model.shared.mapService.updateLocation(it)
            }
        )

        // The first location that differs from locationDefault moves the camera once; take(1) ends
        // the subscription after that.
        disposeBag.add(
            location.observable
                .filter { it != Model.shared.locationService.locationDefault }
                .take(1)
                .subscribe {
                    Model.shared.mapService.animateToLocation(it, 0f)
                }
        )

        // For each new non-empty station id, pushes a mini station screen if the root is a tab bar
        // showing a RefuelScreen, and otherwise clears the selection. Empty ids are ignored, and
        // distinctUntilChanged stops a repeated id from pushing a second screen.
        disposeBag.add(
            Model.shared.mapService.selectedId
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe {
                    if (it.isNotEmpty()) {
                        // The mini model is given a closure that clears the map's station
                        // selection.
                        val miniModel = StationMiniModel.create(it) {
                            Model.shared.mapService.selectStation(null)
                        }
                        val root = Model.shared.router.rootScreen
                        if (root is TabBarScreen) {
                            val tab = root.selectedTab
                            if (tab is RefuelScreen) {
                                // The mini screen reports its height through this callback into
                                // stationHeight, which feeds the focus region below.
                                Model.shared.router.screenPush(StationMiniScreen(miniModel) {
                                    stationHeight.accept(it)
                                })
                            } else {
                                Model.shared.mapService.selectStation(null)
                            }
                        } else {
                            Model.shared.mapService.selectStation(null)
                        }
                    }
                }
        )

        // Focus region follows the selection: id "42" with height 180.dp calls
        // updateFocusRegion(180.dp), and a blank id calls it with 0.dp. combineLatest waits until
        // both streams have emitted; stationHeight emits its default at once.
        disposeBag.add(
            Observable.combineLatest(
                Model.shared.mapService.selectedId.distinctUntilChanged(),
                stationHeight.distinctUntilChanged()
            ) { id, height -> Pair(id, height) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it.first.isNotBlank()) {
                        Model.shared.mapService.updateFocusRegion(it.second)
                    } else {
                        Model.shared.mapService.updateFocusRegion(0.dp)
                    }
                }
        )

        // Initial camera move to the current last location, made once when the wiring is set up.
        Model.shared.mapService.animateToLocation(location.value, 0f, false)

        // Voucher and fuel storage changes both rebuild the chips, because promo chips and the
        // stored-liters chip depend on them.
        disposeBag.add(
            Model.shared.preferences.userVouchers.observable
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateFilters()
                }
        )

        disposeBag.add(
            Model.shared.preferences.userFuelStorage.observable
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    updateFilters()
                }
        )

        // Keeps the cache panel's state in step with the cacheState preference.
        disposeBag.add(
            Model.shared.preferences.cacheState.observable
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    cacheModel.state = it
                }
        )

        // Builds the chips once right away, using the current preference values.
        updateFilters()

        // On the first true selection value, restores a saved refuel session only if station,
        // card, session id and fuel type are all non-null. The station screen is pushed first and
        // the session screen second, so the session screen is on top; if any field is null nothing
        // is pushed.
        disposeBag.add(
            isSelected.filter { it }
                .firstElement()
                .subscribe {
                    val session = Model.shared.preferences.refuelSession.value
                    val station = session.gasStation
                    val card = session.paymentOption
                    val sessionId = session.fuelingSession
                    val fuelType = session.fuelType
                    if (station != null && card != null && sessionId != null && fuelType != null) {
                        val approval = StationModel.create(fuelType, card, station)
                        approval.stopPing()
                        val approvalScreen = StationScreen(approval)
                        Model.shared.router.screenPush(approvalScreen)
                        val sessionModel = SessionModel.createSaved(station, card, fuelType, sessionId)
                        val refuelScreen = SessionScreen(sessionModel)
                        Model.shared.router.screenPush(refuelScreen)
                    }
                }
        )

        disposeBag.add(
            Observable.combineLatest(
                Model.shared.preferences.userSettings.observable,
                Model.shared.preferences.userAcceptances.observable,
                Model.shared.preferences.isMapDigitalPromoVisible.observable
            ) { settings, acceptances, digital -> Triple(settings, acceptances, digital) }
                .subscribe {
                    // Promo id is loyaltyProgram or "" when absent; it counts as accepted when any
                    // acceptance has the same agreementId.
                    val promo = it.first.preferences?.loyaltyProgram ?: ""
                    val isAccepted = it.second.acceptances.any { it.agreementId == promo }
                    this.digitalPromo = promo
                    // The URL key drops dots from the promo, so "a.b" looks up
                    // "loyalty_agreementUrl_ab". If localization returns the key itself, the
                    // lookup is treated as missing and the URL is blank.
                    this.digitalPromoUrl = if (promo.isNotBlank() && !isAccepted && it.third) {
                        val key = "loyalty_agreementUrl_${promo.replace(".", "")}"
                        val url = Model.shared.localizationService.localizeTextKey(key)
                        if (url == key) "" else url
                    } else {
                        ""
                    }
                }
        )

        // Decides whether the carcade layer shows, from banners in user settings and the current
        // location id.
        disposeBag.add(
            Observable.combineLatest(
                Model.shared.preferences.userSettings.observable,
                Model.shared.preferences.locationIdObservable
            ) { settings, locationId -> Pair(settings, locationId) }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (settings, locationId) ->
                    val visible = settings.defaults?.mapBanners ?: emptyList()
                    // True if any banner id equals "carcade" ignoring case and its location filter
                    // is null, empty or contains locationId. Example: filter ["7"] shows at
                    // location "7" but not at "8".
                    val carcade = visible.any {
                        it.id.equals("carcade", true) && (
                                (it.filterLocationIds ?: emptyList()).isEmpty() || (it.filterLocationIds ?: emptyList()).contains(locationId)
                            )
                    }
                    Model.shared.mapService.isCarcadeVisible = carcade
                }
        )
    }

    /**
     * Builds chips in this order: all, stored liters (if any stock), voucher promos, then fuel
     * types by rank. It then writes the selected chips' fuel types to mapFuelTypes.
     */
    private fun updateFilters() {
        val preferences = Model.shared.preferences
        // Uses the user's chosen location when set, otherwise the default location id.
        val locationId = preferences.userSettings.value.preferences?.locationId ?: preferences.defaultLocationId
        val locations = preferences.userFuelStorage.value.embedded?.fuelStorageItems ?: emptyList()
        val fuelTypes = Model.shared.preferences.userFuelTypes.value.map
        val filterLists = Model.shared.preferences.mapFuelLists.value.list

        // Stock items at this location with positive liters; null liters count as 0.
        val stock = locations.filter { (it.locationId == locationId) && ((it.totalLiters ?: 0.0) > 0.0) }
        val lists: MutableList<RefuelFilterListModel> = mutableListOf()
        val ranks = preferences.sortedFuelTypes
        // Fuel types missing from ranks get index -1, so they sort before ranked ones: ranks [A,B]
        // with keys B,C,A give C, A, B.
        val list = fuelTypes.asSequence()
            .sortedBy { ranks.indexOf(it.key) }
            .toList()

        val all = RefuelFilterListModel(
            fuelListAll,
            "\u0445",
            emptyList()
        )
        // "all" is selected exactly when no chip ids are saved, and it is enabled only when some
        // are.
        all.isSelected = filterLists.isEmpty()
        all.isEnabled = filterLists.isNotEmpty()
        lists.add(all)

        val localizationService = Model.shared.localizationService

        // The stored-liters chip filters by the fuel types of the stocked items.
        if (stock.isNotEmpty()) {
            val stockFuelTypes = stock.mapNotNull { it.fuelType }
            val isSelected = filterLists.contains(fuelListStorage)
            lists.add(RefuelFilterListModel(
                fuelListStorage,
                localizationService.localizeTextKey("fuelTypesWidget_myLiters"),
                stockFuelTypes
            ).apply { this.isSelected = isSelected })
        }

        // One chip per distinct promoId among vouchers with allowed stations. These chips carry no
        // fuel types, so selecting them adds nothing to mapFuelTypes.
        val vouchers = preferences.userVouchers.value.vouchers
        val promos = mutableListOf<String>()
        vouchers.forEach { voucher ->
            val promoStations = voucher.allowedStations ?: emptyList()
            if (promoStations.isNotEmpty() && !promos.contains(voucher.promoId)) {
                promos.add(voucher.promoId)
                val isSelected = filterLists.contains(voucher.promoId)
                lists.add(RefuelFilterListModel(
                    voucher.promoId,
                    localizationService.localizeTextKey("fuelTypesWidget_${voucher.promoId}"),
                    emptyList()
                ).apply { this.isSelected = isSelected })
            }
        }

        // Each entry maps a fuel key to a list of types. A list containing the key itself gets a
        // chip for just that key, and the rest form a "key+" chip. Example: A→[A,B] gives chip A
        // [A] and chip A+ [B]; A→[B] gives only A+.
        list.forEach {
            val fuel = it.key
            var types = it.value
            val title = localizationService.localizeFuelKey(fuel)
            if (types.contains(fuel)) {
                types = types.filter { it != fuel }
                val isSelected = filterLists.contains(fuel)
                lists.add(RefuelFilterListModel(
                    fuel,
                    title,
                    listOf(fuel)
                ).apply { this.isSelected = isSelected })
            }
            if (types.isNotEmpty()) {
                val id = "$fuel+"
                val isSelected = filterLists.contains(id)
                lists.add(RefuelFilterListModel(
                    "$fuel+",
                    "$title+",
                    types
                ).apply { this.isSelected = isSelected })
            }
        }

        filterModel.fuelLists = listOf()
        filterModel.fuelLists = lists
        // Union of the selected chips' fuel types in chip order, without duplicates: A [A], A+
        // [B,C] and storage [A,C] give [A,B,C]. Saved ids with no matching chip add nothing.
        val fuelTypeFilter: MutableList<String> = mutableListOf()
        lists.forEach {
            if (it.isSelected) {
                fuelTypeFilter.addAll(it.fuelTypes.filter {s -> !fuelTypeFilter.contains(s) })
            }
        }
        Model.shared.preferences.mapFuelTypes.value = PreferencesList(fuelTypeFilter)
    }
}
