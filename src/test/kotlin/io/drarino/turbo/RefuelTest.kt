package io.drarino.turbo

import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yandex.mapkit.geometry.Point
import com.yandex.mapkit.map.CameraPosition
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import io.drarino.common.compose.common.coffeeInfo.CoffeeInfoScreen
import io.drarino.common.compose.screens.address.AddressScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess.CoffeeSuccessScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.StationScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.StationConfirmScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter.StationInsertAfterScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.StationMiniScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes.StationFuelTypesScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.PaymentOptionExtension
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

/** The Refuel tab from the app's start against the back-end and MapKit stand-ins. */
@RunWith(AndroidJUnit4::class)
class RefuelTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
        // The stand-in's stations around the app's default location (the cell and its four neighbours).
        const val TURBO = "gs_5575_3762"; const val NEFT = "gs_5575_3760"; const val EKOIL = "gs_5575_3761"
        const val MAGNIT_N = "gs_5576_3761"; const val MAGNIT_S = "gs_5574_3761"
    }

    @get:Rule val rule = turboActivityRule()

    private val prefs get() = Model.shared.preferences
    private val top get() = Model.shared.router.topScreen
    private val map get() = Model.shared.mapService.mapView.mapWindow.map

    @After fun restore() {
        AppHost.backend.approvePayments(false)
        AppHost.backend.carcadeBanner(false)
        AppHost.backend.searchesDown(false)
        stopForeground()
    }

    private fun await(timeout: Long = 20_000, condition: () -> Boolean) = rule.await(timeout, condition)
    private fun pause(ms: Long) = runCatching { await(ms) { false } }
    private fun text(key: String) = AppHost.localized(key)
    private fun click(text: String, index: Int = 0) = rule.onAllNodesWithText(text)[index].performClick()
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()

    /** The placemarks of the map's clusterized collections: 0 available, 1 wrong region, 2 filtered out. */
    private fun pins(collection: Int? = null) = map.mapObjects.objects.filterIsInstance<ClusterizedPlacemarkCollection>()
        .filterIndexed { k, _ -> collection == null || k == collection }
        .flatMap { it.objects }.filterIsInstance<PlacemarkMapObject>().filter { it.userData is String }

    /** Binds a card the way CardAddScreen does (the stand-in binds it when the form is requested). */
    private fun addCard() {
        val bound = cards.size
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").flatMap { Model.shared.userService.getUserCardBindings() }.subscribe({}, {})
        await { cards.size > bound }
    }

    private val cards get() = prefs.userCardBindings.value.cardBindings.orEmpty()

    private fun openStation(id: String) {
        pins().first { it.userData == id }.tap()
        await { (top as? StationMiniScreen)?.params?.containsKey("fuelType") == true }
    }

    @Test fun mapShowsTheStationsAroundAndTheTopList() {
        rule.signIn("9990000101")
        assertEquals(setOf(TURBO, NEFT, EKOIL, MAGNIT_N, MAGNIT_S), pins(0).map { it.userData }.toSet())
        // Only the stations in view make the top list; EkoOil is the one there at zoom 15.
        assertEquals(listOf(EKOIL), Model.shared.mapService.topModel.stations.map { it.stationId })
    }

    @Test fun pinOpensTheStationCardWithItsFuelsPaymentAndAddress() {
        rule.signIn("9990000102")
        addCard()
        addCard()
        openStation(TURBO)
        assertTrue(shown("Turbo Turbo #1"))
        // Fuel types of the station, then another one picked.
        click("Fuel")
        await { top is StationFuelTypesScreen }
        click("Diesel", rule.onAllNodesWithText("Diesel").fetchSemanticsNodes().size - 1)
        await { top is StationMiniScreen && (top as StationMiniScreen).params["fuelType"] == "diesel" }
        // Payment options: the bound cards, each by its own last digits, and a new card.
        val numbers = cards.map { "Card •••• " + (it.extension as PaymentOptionExtension.BankCard).data.maskedPan.takeLast(4) }
        click(numbers.first { shown(it) })
        await { top is StationOptionsScreen }
        assertTrue(numbers.all { shown(it) } && shown("New card"))
        back()
        await { top is StationMiniScreen }
        // The address popup copies the address.
        val street = rule.onAllNodesWithText("Stand-in St.", substring = true).fetchSemanticsNodes().last().config[SemanticsProperties.Text].first().text
        click(street)
        await { top is AddressScreen }
        click(text("navigate_menu_copy_address"))
        val clipboard = ApplicationProvider.getApplicationContext<Context>().getSystemService(ClipboardManager::class.java)!!
        await { clipboard.primaryClip?.getItemAt(0)?.text == street }
    }

    @Test fun balanceLitersPayAtAPumpAndTheFuelingRunsToCompleted() {
        val user = rule.signIn("9990000103")
        addCard()
        AppHost.backend.addBalance(user, "ai-95", 30.0)
        openStation(TURBO)
        click("Choose a pump")
        await { top is StationInsertAfterScreen }
        click("Go on")
        await { top is StationScreen }
        // The money presets, each with its amount.
        assertTrue(shown("1000 ₽"))
        click("500 ₽")
        click("2")
        await { top is StationConfirmScreen }
        // 500 ₽ at 56.70 is 8.81 L, all of it from the balance: no card payment (the stand-in declines cards).
        click(String.format(text("fueling_confirmation_withLiters"), "8.81"))
        await { top is SessionScreen }
        await(40_000) { prefs.refuelSession.value.fuelingSession == null && shown("Refueling finished") }
        assertTrue(shown("8.81 L"))
    }

    @Test fun fuelChipsMovePinsBetweenAvailableFilteredAndWrongRegion() {
        val user = rule.signIn("9991900001")
        // "AI-95" off leaves no fuel picked (all pass); "Propane" then keeps only Neft available.
        click("AI-95")
        click("Propane")
        await { pins(0).map { it.userData } == listOf(NEFT) && pins(2).size == 4 }
        // Liters on the balance in another region: the "my liters" chip locks the map to that region.
        AppHost.backend.addBalance(user, "ai-95", 10.0)
        Model.shared.userService.updateLocation("spb_lo").subscribe { Model.shared.userService.updateUser() }
        await { shown("My liters") }
        click("My liters")
        await { pins(1).size == 5 && pins(0).isEmpty() }
    }

    /** The map's round buttons, which carry no text: my location, zoom in, zoom out, north. */
    private fun mapButton(index: Int) = rule.onAllNodes(hasClickAction() and SemanticsMatcher("42 dp wide") {
        with(rule.density) { it.size.width.toDp() }.value.roundToInt() == 42 })[index]

    @Test fun mapButtonsZoomTurnNorthAndGoHomeAndAClusterTapZoomsIn() {
        rule.signIn("9991900002")
        val zoom = map.cameraPosition.zoom
        mapButton(1).performClick()
        await { map.cameraPosition.zoom == zoom + 1 }
        mapButton(2).performClick(); mapButton(2).performClick()
        await { map.cameraPosition.zoom == zoom - 1 }
        // A user's gesture turns and moves the map; north turns it back, my location comes home.
        map.gesture(CameraPosition(Point(55.80, 37.70), 12f, 30f, 0f))
        pause(1_000)
        mapButton(3).performClick()
        await { map.cameraPosition.azimuth == 0f }
        mapButton(0).performClick()
        val home = Model.shared.locationService.locationLast.value
        await { map.cameraPosition.target == Point(home.latitude, home.longitude) && map.cameraPosition.zoom == 15f }
        // At zoom 12 the stations ~1 km apart cluster; a tap zooms in on the cluster.
        map.gesture(map.cameraPosition.copy(zoom = 12f))
        val cluster = map.mapObjects.objects.filterIsInstance<ClusterizedPlacemarkCollection>()[0].clusters.first()
        assertTrue(cluster.tap())
        await { map.cameraPosition.zoom >= 13.5f }
    }

    @Test fun carcadeBannerShowsOnTheMapAndOpensThePromoPage() {
        AppHost.backend.carcadeBanner(true)
        rule.signIn("9991900003")
        val banners = { map.mapObjects.objects.filterIsInstance<PlacemarkMapObject>().filter { it.zIndex == 999f } }
        // The big banner shows from zoom 15, the small one above 12, none at 12 and below.
        await { banners().map { it.isVisible } == listOf(true, false) }
        map.gesture(map.cameraPosition.copy(zoom = 13f))
        assertEquals(listOf(false, true), banners().map { it.isVisible })
        map.gesture(map.cameraPosition.copy(zoom = 12f))
        assertEquals(listOf(false, false), banners().map { it.isVisible })
        banners()[0].tap()
        await { (top as? WebViewScreen)?.url == text("carcade_promoBig_buttonUrl") }
    }

    @Test fun stationsCachedByTheLastSearchShowWhenTheNextSearchFails() {
        rule.signIn("9991900007")
        // The search is down for the next session: the map shows the stations kept from the last one.
        AppHost.backend.searchesDown(true)
        Model.shared.authService.logOut()
        rule.signIn("9991900008")
        assertEquals(setOf(TURBO, NEFT, EKOIL, MAGNIT_N, MAGNIT_S), pins(0).map { it.userData }.toSet())
        assertTrue(!shown(text("gasStationCache_error_title")))
    }

    @Test fun addressPopupOpensAnInstalledMapsApp() {
        rule.signIn("9991900004")
        val maps = "ru.yandex.yandexmaps"
        shadowOf(rule.activity.packageManager).installPackage(PackageInfo().apply {
            packageName = maps; applicationInfo = ApplicationInfo().apply { packageName = maps; enabled = true }
        })
        openStation(TURBO)
        click(rule.onAllNodesWithText("Stand-in St.", substring = true).fetchSemanticsNodes().last().config[SemanticsProperties.Text].first().text)
        await { top is AddressScreen }
        click(text("mapsApps_yandexMaps"))
        val intent = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(maps, intent.`package`)
        assertTrue(intent.data.toString().startsWith("yandexmaps://maps.yandex.ru/?rtext="))
    }

    /** The round coffee button beside the station's address (no text on it). */
    private fun coffeeButton() = rule.onAllNodes(hasClickAction() and SemanticsMatcher("64 dp wide") {
        with(rule.density) { it.size.width.toDp() }.value.roundToInt() == 64 })[0]

    /** Signs in with a card, opens the station's coffee offer (its info first) and buys the coffee. */
    private fun buyCoffee(phone: String, station: String) {
        rule.signIn(phone)
        addCard()
        openStation(station)
        coffeeButton().performClick()
        await { top is CoffeeInfoScreen }
        click("Back")
        await { top is StationMiniScreen && shown("Americano") }
        click("Order")
    }

    @Test fun coffeeOnTheStationCardShowsItsInfoOnceThenAnOrderIsConfirmed() {
        AppHost.backend.approvePayments(true)
        buyCoffee("9991900005", TURBO)
        await { top is CoffeeSuccessScreen }
        click("Make my coffee")
        // Sent, made and completed at the stand-in: the popup closes and the item shows when it was bought.
        await(40_000) { top is StationMiniScreen && rule.onAllNodes(SemanticsMatcher("a purchase time") { n ->
            n.config.getOrNull(SemanticsProperties.Text)?.any { Regex("\\d\\d \\S+ \\d\\d:\\d\\d").matches(it.text) } == true
        }).fetchSemanticsNodes().size == 1 }
        // Closed and opened again, the offer shows no info any more.
        coffeeButton().performClick(); coffeeButton().performClick()
        pause(500)
        assertTrue(top is StationMiniScreen)
    }

    @Test fun declinedCoffeePaymentShowsCoffeeFailed() {
        buyCoffee("9991900006", NEFT)
        await { top is CoffeeFailedScreen }
        assertTrue(shown("The coffee order failed"))
    }
}
