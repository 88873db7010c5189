/*
 * Calls the app's own services, built on its network stack, straight against the local
 * BackendServer with no screens involved. Each test asks for a code, reads back what the server
 * printed through lastCode, and validates it to sign in; the calls are blocking, with
 * AppHost.waitFor pumping the main looper until the app's state or caches follow. Sign-in, a wrong
 * code's error, a fuelling paid from balance and polled to completion, and a declined card payment
 * are covered.
 */
package io.drarino.turbo

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.FuelingInplacePayment
import io.drarino.common.network.entities.FuelingMixedBalanceLiters
import io.drarino.common.network.entities.FuelingMixedDigitalLiters
import io.drarino.common.network.entities.FuelingMixedPaidLiters
import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.FuelingSessionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The app's own services (Network → Api.create) against the back-end stand-in, no screens. */
@RunWith(AndroidJUnit4::class)
class BackendTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    private val model get() = Model.shared

    /** As AuthPhoneScreen asks for the code: "phone:+7…"; returns the code the stand-in printed. */
    private fun requestCode(phone: String): String {
        // The digits already start with the country's 7, so "79990000501" is sent as
        // "phone:+79990000501"; the server keys the code by the bare digits.
        model.authService.requestProtectedCode("phone:+$phone")
        AppHost.waitFor { AppHost.backend.lastCode(phone) != null }
        return AppHost.backend.lastCode(phone)!!
    }

    @Test fun signInWithPrintedCodeStoresUserAndToken() {
        val result = model.authService.validateProtectedCode(requestCode("79990000501")).blockingFirst()
        assertNull(result.error)
        assertEquals(AppHost.backend.userIdOf("79990000501"), model.preferences.userId.value)
        assertEquals(result.result!!.token, model.preferences.userToken.value)
        assertTrue(model.preferences.userToken.value.isNotBlank())
        AppHost.waitFor { model.state.value == ModelState.LOGGED_IN }
    }

    @Test fun wrongCodeGivesTheAppsAuthError() {
        val code = requestCode("79990000502")
        // The next code along, kept to four digits: "0123" becomes "0124" and "9999" wraps to
        // "0000", so it always differs from the printed one.
        val result = model.authService.validateProtectedCode("%04d".format((code.toInt() + 1) % 10000)).blockingFirst()
        val error = result.error as TurboException
        assertEquals(401, error.statusCode)
        assertEquals("invalid-confirmation-code", error.error.error)
        // A failed validation stores no user.
        assertEquals("", model.preferences.userId.value)
        // An authorization call gets its error back without logging out (no new START_UP).
        assertEquals(ModelState.UNKNOWN, model.state.value)
    }

    private fun signIn(phone: String) {
        model.authService.validateProtectedCode(requestCode(phone)).blockingFirst()
        // fuelingPut takes the first cached station, so sign-in also waits for the station search
        // to fill the cache.
        AppHost.waitFor { model.state.value == ModelState.LOGGED_IN && model.preferences.cacheForStations.value.gasStations.isNotEmpty() }
    }

    /** 10 l of AI-95 at a pump of the first station the search gave, as StationModelImpl builds it. */
    private fun fuelingPut(balance: Double, paid: FuelingMixedPaidLiters, cardId: String = ""): FuelingMixedPut {
        // The cached search has no pumps, so the full station is loaded; the first pump offering
        // AI-95 is used, and a null locationId is sent as empty.
        val station = model.stationsService.loadStation(model.preferences.cacheForStations.value.gasStations.first().id).blockingFirst()
        val pump = station.embedded.pumps.first { "ai-95" in it.embedded.fuelTypes }
        return FuelingMixedPut(10.0, "ai-95", station.id, pump.id, station.locationId ?: "", FuelingInplacePayment(cardId),
            FuelingMixedBalanceLiters(balance), FuelingMixedDigitalLiters(0.0), paid)
    }

    @Test fun fuelingOnBalanceIsPolledToCompleted() {
        signIn("79990000503")
        // 20 l on the balance covers the 10 l taken from it, so nothing is paid by card.
        AppHost.backend.addBalance(model.preferences.userId.value, "ai-95", 20.0)
        val started = model.fuelingService.createFuelingMixed(fuelingPut(10.0, FuelingMixedPaidLiters(0.0, 0.0, 0.0))).blockingFirst()
        assertEquals(FuelingSessionStatus.STARTED.string, started.status)
        val seen = mutableListOf<String?>()
        // Polls at most five times and stops at completed; the assert expects exactly one filling
        // status before it.
        do seen += model.fuelingService.getFueling(started.fuelingId).blockingFirst().status
        while (seen.last() != FuelingSessionStatus.COMPLETED.string && seen.size < 5)
        assertEquals(listOf("filling", "completed"), seen)
    }

    @Test fun cardPaymentIsDeclinedAsABankError() {
        signIn("79990000504")
        // Binds a card so that the user has exactly one, whose id the payment then uses.
        model.userService.requestCardBinding("sberbank", "https://ok.example/", "https://fail.example/").blockingFirst()
        val cardId = model.userService.getUserCardBindings().blockingFirst().cardBindings!!.single().id
        val put = fuelingPut(0.0, FuelingMixedPaidLiters(10.0, 567.0, 56.7), cardId)
        // The TurboException is read from the cause of what blockingFirst throws.
        val error = runCatching { model.fuelingService.createFuelingMixed(put).blockingFirst() }.exceptionOrNull()?.cause as TurboException
        assertEquals(402, error.statusCode)
        assertTrue(error.isBankError)
        assertEquals(AppHost.localized("errors_api_card-declined"), error.apiErrorDescription)
    }
}
