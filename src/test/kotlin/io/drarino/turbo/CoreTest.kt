/*
 * Drives the app's shared Model services directly, through the Model.shared singleton, while
 * AppHost's backend answers the network calls and the activity rule keeps the app running. Signing
 * in goes through AuthService. It requests a code for the phone, reads back the code the backend
 * recorded, validates it, and then waits for the model state to reach LOGGED_IN. Each test then
 * calls one service and blocks on its Rx result or polls with AppHost.waitFor or rule.await. It
 * asserts on what the service left behind: preferences, map objects, the Room log or a collected
 * list.
 */
package io.drarino.turbo

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection
import com.yandex.mapkit.map.PlacemarkMapObject
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.refuel.RefuelScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.preferences.helpers.PreferencesMap
import io.drarino.common.services.logs.helpers.LogsDatabase
import io.drarino.common.services.logs.helpers.LogsErrorType
import io.drarino.common.services.logs.helpers.LogsType
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** One test per service family, through Model as TurboApplication builds it. */
@RunWith(AndroidJUnit4::class)
class CoreTest {
    companion object {
        /**
         * Reads AppHost.backend once before any of the class's tests, so it is set up before the
         * first rule launches the app; the value itself is unused.
         */
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    /**
     * Gives each test its own launched activity; rule.activity and rule.await below come from it.
     */
    @get:Rule val rule = turboActivityRule()

    /**
     * A getter, so every use reads Model.shared at that moment instead of a reference captured
     * when the test object was built.
     */
    private val model get() = Model.shared

    /** Signs in through AuthService as the sign-in screens call it. */
    private fun signIn(phone: String) {
        AppHost.networkUp()
        // Starts from the signed-out state, so the code request is made while the model expects a
        // sign-in.
        AppHost.waitFor { model.state.value == ModelState.LOGGED_OUT }
        // The phone goes out with a "phone:+" prefix, while lastCode below is keyed by the bare
        // digits, for example 79990000601.
        model.authService.requestProtectedCode("phone:+$phone")
        AppHost.waitFor { AppHost.backend.lastCode(phone) != null }
        // The code is read back from the backend instead of being typed. blockingFirst only waits
        // for validation to answer, so the LOGGED_IN state is awaited separately on the next line.
        model.authService.validateProtectedCode(AppHost.backend.lastCode(phone)!!).blockingFirst()
        AppHost.waitFor { model.state.value == ModelState.LOGGED_IN }
    }

    @Test fun userServiceTurnsHttpErrorsIntoTheAppsErrors() {
        // Each test signs in with its own number, so the users' cards, tokens and state stay
        // apart.
        signIn("79990000601")
        // The back end's 404 → ApiErrorHandler's TurboException → its localized description.
        assertEquals("No such card", model.userService.deleteCardBinding("no-such-card").blockingFirst().message)
        // A 401 on a user call (a token the back end no longer knows) comes back the same way and logs the user out.
        model.preferences.userToken.value = "stale"
        assertEquals("Please sign in again", model.userService.updateLocation("msk_mo").blockingFirst().message)
        // The logout comes after the error is returned, so it is awaited. It clears the stored
        // user id along with the session.
        AppHost.waitFor { model.state.value == ModelState.LOGGED_OUT }
        assertEquals("", model.preferences.userId.value)
    }

    @Test fun mapServicePlacesOnePlacemarkPerStationAndSelectsOnTap() {
        signIn("79990000602")
        // The map is only read once the Refuel tab is the root tab screen's selected tab.
        AppHost.waitFor { (model.router.rootScreen as? TabBarScreen)?.selectedTab is RefuelScreen }
        // the map shows its stations once the coffee onboarding over it is closed
        rule.closeCoffeeOnboarding()
        // Both are lambdas, so every check re-reads the cached stations and the current map
        // objects instead of keeping a snapshot.
        val stations = { model.preferences.cacheForStations.value.gasStations }
        val placemarks = { model.mapService.mapView.mapWindow.map.mapObjects.objects
            .filterIsInstance<ClusterizedPlacemarkCollection>().flatMap { it.objects }.filterIsInstance<PlacemarkMapObject>() }
        // Equal sizes alone would also hold with zero stations, so the list must be non-empty too.
        rule.await { stations().isNotEmpty() && placemarks().size == stations().size }
        // Each placemark's userData holds its station id. Comparing the sorted lists fails on any
        // missing, extra or duplicated placemark.
        assertEquals(stations().map { it.id }.sorted(), placemarks().map { it.userData as String }.sorted())
        val target = placemarks().last()
        assertTrue(target.tap())
        // The selection reaches selectedId after the tap, so it is polled for.
        AppHost.waitFor { model.mapService.selectedId.value == target.userData }
    }

    @Test fun logsServiceWritesToTheRoomLog() {
        // No sign-in is needed here; the error is logged with the app signed out.
        model.logsService.trackError(LogsErrorType.API, listOf("code: 418"))
        val dao = LogsDatabase.getInstance(rule.activity).dao()
        // The Room query runs on the IO scheduler and is blocked on, because Room refuses queries
        // on the main thread. The lambda picks, from the first 100 rows returned, the ERROR entry
        // whose JSON carries "code: 418".
        val written = { dao.getLogs(100).subscribeOn(Schedulers.io()).blockingGet().firstOrNull { it.type == LogsType.ERROR.value && "code: 418" in it.json } }
        AppHost.waitFor { written() != null }
        // The JSON is also passed as the failure message, so a miss shows what was actually
        // written.
        assertTrue(written()!!.json, "\"API\"" in written()!!.json)
    }

    @Test fun localizationRefreshFetchesTheTextsAgain() {
        val cache = model.preferences.cacheForTextLocalizations
        // Waits for the start-up load first, so the refresh below is a second fetch and not the
        // initial one.
        AppHost.waitFor { cache.value.map.isNotEmpty() }
        // After the cache is emptied, a later "Wrong code" entry can only come from the refetch.
        cache.value = PreferencesMap()
        // What Model's routine calls while the app is in the foreground.
        model.localizationService.updateLocalization()
        AppHost.waitFor { cache.value.map["auth_codeErrorText"] == "Wrong code" }
    }

    @Test fun smsServiceHandsAFourDigitCodeToTheHandler() {
        val codes = mutableListOf<String>()
        // Only the message with four digits reaches the handler, and it arrives as "1234" with the
        // hyphen dropped. "Code 12" has two digits, and "5678" comes after stopSmsReceiver, so
        // neither is handed on.
        model.smsService.startSmsReceiver { codes += it }
        model.smsService.handleSms("Code 12")
        model.smsService.handleSms("Your code: 12-34. Do not share it")
        model.smsService.stopSmsReceiver()
        model.smsService.handleSms("5678")
        assertEquals(listOf("1234"), codes)
    }
}
