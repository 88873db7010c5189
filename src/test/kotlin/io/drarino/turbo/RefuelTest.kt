package io.drarino.turbo

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import io.drarino.common.compose.screens.address.AddressScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.StationScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter.StationInsertAfterScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.StationMiniScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes.StationFuelTypesScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions.StationOptionsScreen
import io.drarino.common.model.Model
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.StationConfirmScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Issue 9: the Refuel tab from the app's start against the back-end and MapKit stand-ins. */
@RunWith(AndroidJUnit4::class)
class RefuelTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
        // The stand-in's stations around the app's default location (the cell and its four neighbours).
        const val TURBO = "gs_5575_3762"; const val NEFT = "gs_5575_3760"; const val EKOIL = "gs_5575_3761"
        const val MAGNIT_N = "gs_5576_3761"; const val MAGNIT_S = "gs_5574_3761"
    }

    @get:Rule val rule = createAndroidComposeRule<TurboActivity>()

    private val prefs get() = Model.shared.preferences
    private val top get() = Model.shared.router.topScreen
    private val map get() = Model.shared.mapService.mapView.mapWindow.map

    @After fun restore() {
        AppHost.backend.approvePayments(false)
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
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").flatMap { Model.shared.userService.getUserCardBindings() }.subscribe({}, {})
        await { !prefs.userCardBindings.value.cardBindings.isNullOrEmpty() }
    }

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
        openStation(TURBO)
        assertTrue(shown("Turbo Turbo #1"))
        // Fuel types of the station, then another one picked.
        click(text("gasStationInfo_fuelTypeLeft"))
        await { top is StationFuelTypesScreen }
        click("Diesel", rule.onAllNodesWithText("Diesel").fetchSemanticsNodes().size - 1)
        await { top is StationMiniScreen && (top as StationMiniScreen).params["fuelType"] == "diesel" }
        // Payment options: the bound card and a new card.
        click(text("gasStationPaymentOption_cardBinding_maskedPanArgs"))
        await { top is StationOptionsScreen }
        assertTrue(shown(text("gasStationPaymentOption_newCard")))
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
        click(text("gasStationInfo_myLitersLeft"))
        await { top is StationInsertAfterScreen }
        click(text("fueling_stationInsertAfter_button"))
        await { top is StationScreen }
        click(text("fueling_preset_rublesArgs"))
        click("2")
        await { top is StationConfirmScreen }
        // 500 ₽ at 56.70 is 8.81 L, all of it from the balance: no card payment (the stand-in declines cards).
        click(String.format(text("fueling_confirmation_withLiters"), "8.81"))
        await { top is SessionScreen }
        await(40_000) { prefs.refuelSession.value.fuelingSession == null && shown(text("refueling_session_completed_titleV2")) }
        assertTrue(shown("8.81 L"))
    }
}
