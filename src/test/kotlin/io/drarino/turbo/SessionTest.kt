package io.drarino.turbo

import android.Manifest
import android.app.Application
import android.location.Location
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.column.FailedColumnScreen
import io.drarino.common.compose.screens.failed.refueling.FailedRefuelingScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel.SessionCancelScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled.SessionCanceledScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed.SessionFailedScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.StationScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.customEdit.CustomEditScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.fulltankEdit.FulltankEditScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm.StationConfirmScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant.StationDistantScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationGas.StationGasScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertAfter.StationInsertAfterScreen
import io.drarino.common.compose.screens.tabbar.refuel.station.stationInsertBefore.StationInsertBeforeScreen
import io.drarino.common.compose.screens.tabbar.refuel.stationMini.StationMiniScreen
import io.drarino.common.model.Model
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The station screen and the fueling session, with their failures, from the app's start. */
@RunWith(AndroidJUnit4::class)
class SessionTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
        // The stand-in's stations around the app's default location: Turbo and EkoOil fill "after", Neft "before".
        const val TURBO = "gs_5575_3762"; const val NEFT = "gs_5575_3760"; const val EKOIL = "gs_5575_3761"
    }

    @get:Rule val rule = turboActivityRule()

    private val prefs get() = Model.shared.preferences
    private val top get() = Model.shared.router.topScreen
    private val map get() = Model.shared.mapService.mapView.mapWindow.map
    private val pay get() = text("fueling_confirmation_withMoney")
    private val status get() = prefs.refuelSession.value.fuelingSession?.status

    @After fun restore() {
        AppHost.backend.approvePayments(false)
        AppHost.backend.failFuelings(null)
        AppHost.backend.stationsDown(false)
        AppHost.backend.pumpsTaken(false)
        // Screens left open would go on pinging the stand-in into the next test: their onDestroy stops them.
        Model.shared.router.screenPopToRoot()
        runCatching { await(5_000) { top is TabBarScreen } }
        stopForeground()
    }

    private fun await(timeout: Long = 20_000, condition: () -> Boolean) = rule.await(timeout, condition)
    private fun text(key: String) = AppHost.localized(key)
    /** Clicks a text once it is composed (a popup pushed a moment ago may not be yet). */
    private fun click(text: String, index: Int = 0) { await { shown(text) }; rule.onAllNodesWithText(text)[index].performClick() }
    private fun clickLast(text: String) { await { shown(text) }; rule.onAllNodesWithText(text).onLast().performClick() }
    /** Taps the button once it shows [text]: the confirm screen shows the same text above it, and the button a spinner while it validates. */
    private fun clickButton(text: String) {
        val button = hasText(text) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)
        await { rule.onAllNodes(button).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(button).onLast().performClick()
    }
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /** Signs in with a bound card (the stand-in binds it when the form is requested, as CardAddScreen does). */
    private fun signInWithCard(phone: String): String {
        val user = rule.signIn(phone)
        Model.shared.userService.requestCardBinding("sberbank", "s", "f").flatMap { Model.shared.userService.getUserCardBindings() }.subscribe({}, {})
        await { !prefs.userCardBindings.value.cardBindings.isNullOrEmpty() }
        return user
    }

    private fun pin(id: String) = map.mapObjects.objects.filterIsInstance<ClusterizedPlacemarkCollection>().flatMap { it.objects }
        .filterIsInstance<PlacemarkMapObject>().first { it.userData == id }

    /** Taps the station's pin, picks [fuel] if given, and goes on to the hint StationScreen shows first. */
    private fun openStation(id: String, fuel: String? = null) {
        // Just back on the map, a tap can come while it still refreshes its stations and finds none: tapped again, as a user would.
        repeat(5) { if (top !is StationMiniScreen) runCatching { pin(id).tap(); await(4_000) { top is StationMiniScreen } } }
        await { (top as? StationMiniScreen)?.params?.containsKey("fuelType") == true }
        if (fuel != null) {
            click("Fuel")
            await { top !is StationMiniScreen }
            click(fuel, rule.onAllNodesWithText(fuel).fetchSemanticsNodes().size - 1)
            await { top is StationMiniScreen }
        }
        click("Choose a pump")
    }

    /** On to StationScreen of an "after" station, its hint closed. */
    private fun toStation(station: String) {
        openStation(station)
        await { top is StationInsertAfterScreen }
        click("Go on")
        await { top is StationScreen }
    }

    /** The 500 ₽ preset and [pump] picked: the confirm screen, validated. */
    private fun payAt(station: String, pump: String) {
        toStation(station)
        clickLast("500 ₽")
        click(pump)
        await { top is StationConfirmScreen && shown(pay) }
    }

    /** Taps the StationScreen row whose amount ends with [suffix] (" L" liters, " ₽" rubles). */
    private fun clickAmount(suffix: String) = rule.onAllNodes(SemanticsMatcher("ends with $suffix") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.endsWith(suffix) } == true
    })[0].performClick()

    private fun typed() = rule.onAllNodes(hasSetTextAction()).onLast().fetchSemanticsNode().config[SemanticsProperties.EditableText].text

    @Test fun declinedCardShowsFailedAcquiringAndTheApprovedRetryFuels() {
        signInWithCard("9990900001")
        payAt(TURBO, "1")
        clickButton(pay)
        await { top?.tag == ScreenTag.FAILED_BANK }
        assertEquals("card-declined", top!!.params["errorCode"])
        // Closing it brings the confirm screen back; now the bank approves and the fueling runs to its end.
        AppHost.backend.approvePayments(true)
        click(text("failed_acquiring_button"))
        await { top is StationConfirmScreen && shown(pay) }
        clickButton(pay)
        await { top is SessionScreen && status == "filling" }
        await(40_000) { prefs.refuelSession.value.fuelingSession == null && shown("Refueling finished") }
        // 8.81 L at 56.70 ₽ paid by the card.
        assertTrue(shown("8.81 L") && shown("499.53 ₽"))
    }

    @Test fun customAndFullTankEditsSetTheAmountWithinTheLimits() {
        signInWithCard("9990900002")
        toStation(TURBO)
        // Liters typed: the station's and the user's limits are 5..100 L; more is cut to 100, less keeps Done off.
        clickAmount(" L")
        await { top is CustomEditScreen }
        assertTrue(shown(String.format(text("fueling_custom_litersArgs_v2"), "5", "100")))
        val field = rule.onAllNodes(hasSetTextAction()).onLast()
        field.performTextReplacement("150")
        await { typed().startsWith("100") }
        field.performTextReplacement("3")
        await { typed().startsWith("3") }
        rule.onAllNodesWithText(text("fueling_custom_button")).onLast().assertIsNotEnabled()
        field.performTextReplacement("25")
        click(text("fueling_custom_button"))
        await { top is StationScreen && shown("25 L") }
        assertTrue(shown("1417.50 ₽"))
        // Rubles typed: the limits follow from the liters' (5..100 L at 56.70 ₽).
        clickAmount(" ₽")
        await { top is CustomEditScreen }
        assertTrue(shown(String.format(text("fueling_custom_rublesArgs_v2"), "284", "5670")))
        rule.onAllNodes(hasSetTextAction()).onLast().performTextReplacement("1000")
        click(text("fueling_custom_button"))
        await { top is StationScreen && shown("17.63 L") }
        // Full tank: picked, then picked again opens its editor (tank 20..100 L); half the slider is 60 L.
        click(text("fueling_preset_fueltank"))
        await { shown(text("fueling_station_litersUpTo"), substring = true) }
        click(text("fueling_preset_fueltank"))
        await { top is FulltankEditScreen }
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).onLast()
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.5f) }
        click("Save")
        await { top is StationScreen && shown(text("fueling_station_litersUpTo") + " 60 L") }
        assertEquals(60.0, prefs.refuelPresetFulltank.value!!.amount)
    }

    @Test fun hintsFollowTheStationAndADistantStationAsksFirst() {
        signInWithCard("9990900003")
        // Neft takes the gun off "before": that hint; its cancel leaves for the map.
        openStation(NEFT)
        await { top is StationInsertBeforeScreen }
        click("Not now")
        await { top is TabBarScreen }
        // Propane is gas: the gas hint instead.
        openStation(NEFT, "Propane")
        await { top is StationGasScreen }
        click("Go on")
        await { top is StationScreen }
        // With location allowed: at the station a pump goes straight to the confirm screen; 570 m away it asks first.
        shadowOf(ApplicationProvider.getApplicationContext<Application>())
            .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Model.shared.locationService.locationLast
        val spot = pin(NEFT).geometry
        location.value = Location("test").apply { latitude = spot.latitude; longitude = spot.longitude }
        clickLast("500 ₽")
        click("2")
        await { top is StationConfirmScreen && shown(pay) }
        back()
        await { top is StationScreen }
        location.value = Model.shared.locationService.locationDefault
        click("2")
        await { top is StationDistantScreen }
        click(text("fueling_distant_confirm"))
        await { top is StationConfirmScreen && shown(pay) }
    }

    @Test fun cancelledFuelingEndsOnTheCancelledScreen() {
        val user = signInWithCard("9990900004")
        AppHost.backend.addBalance(user, "ai-95", 30.0)
        payAt(TURBO, "3")
        clickButton(String.format(text("fueling_confirmation_withLiters"), "8.81"))
        // The model has taken "filling" in once the screen shows it (a status change would close the cancel popup).
        await { top is SessionScreen && shown("Fuel is flowing") }
        click("Cancel refueling")
        // The button stays off until the switch is on.
        await { top is SessionCancelScreen && shown("Yes, cancel") }
        rule.onAllNodesWithText("Yes, cancel").onLast().assertIsNotEnabled()
        click("No fuel has flowed")
        click("Yes, cancel")
        await { top is SessionCanceledScreen }
        assertEquals(null, prefs.refuelSession.value.fuelingSession)
        // It sits right above the map.
        back()
        await { top is TabBarScreen }
    }

    @Test fun aFailedFuelingAndAStationThatStopsAnsweringShowTheirScreens() {
        signInWithCard("9990900005")
        AppHost.backend.approvePayments(true)
        // The stand-in fails the fueling with a code that is no bank's: FailedRefuelingScreen, whose close goes to the map.
        AppHost.backend.failFuelings("pump-error")
        payAt(EKOIL, "1")
        clickButton(pay)
        await { top is FailedRefuelingScreen }
        assertEquals("pump-error", top!!.params["reason"])
        click(text("failed_refueling_button"))
        await { top is TabBarScreen }
        // The station stops answering its ping: SessionFailedScreen; its button pings again.
        toStation(EKOIL)
        AppHost.backend.stationsDown(true)
        await { top is SessionFailedScreen }
        AppHost.backend.stationsDown(false)
        click("Try again")
        await { top is StationScreen }
    }

    @Test fun aPumpTakenMeanwhileShowsFailedServiceOrFailedColumn() {
        signInWithCard("9990900006")
        AppHost.backend.approvePayments(true)
        AppHost.backend.pumpsTaken(true)
        // Neft ("before") creates the fueling at once: the busy pump is a service failure.
        openStation(NEFT)
        await { top is StationInsertBeforeScreen }
        click("The nozzle is in")
        await { top is StationScreen }
        clickLast("500 ₽")
        click("1")
        await { top is StationConfirmScreen && shown(pay) }
        clickButton(pay)
        await { top is FailedServiceScreen }
        assertEquals("gas-pump-busy", top!!.params["errorCode"])
        back()
        await { top is StationScreen }
        back()
        await { top is StationMiniScreen }
        back()
        await { top is TabBarScreen }
        // EkoOil next to it ("after") checks the pump first: FailedColumnScreen; a retry once it is free starts the fueling.
        payAt(EKOIL, "2")
        clickButton(pay)
        await { top is FailedColumnScreen }
        AppHost.backend.pumpsTaken(false)
        click("Check again")
        await { top is SessionScreen && status == "filling" }
        await(40_000) { prefs.refuelSession.value.fuelingSession == null }
    }

    private fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()
}
