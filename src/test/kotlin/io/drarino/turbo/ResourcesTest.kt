/*
 * Checks lookups made by name. Localized text comes from the back end's map once it has loaded,
 * then from the bundled string of that name, then falls back to the key itself. Card icons are
 * found by a name built from the payment system, with unknown systems getting the generic icon.
 * The manifest theme is Theme_Turbo.
 */
package io.drarino.turbo

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.model.Model
import io.drarino.common.network.entities.PaymentOptionBankCard
import io.drarino.common.network.entities.iconId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Resources looked up by name resolve to R.java's ids; Theme_Turbo starts the AppCompat activity. */
@RunWith(AndroidJUnit4::class)
class ResourcesTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = turboActivityRule()

    private val model get() = Model.shared

    @Test fun localizationFallsBackToTheStringOfTheSameName() {
        // The back end's map wins once loaded, then the bundled string of that name, then the key itself.
        AppHost.waitFor { model.preferences.cacheForTextLocalizations.value.map.isNotEmpty() }
        // "Wrong code" is only available once the back end's map has loaded, which is why the wait
        // above is needed.
        assertEquals("Wrong code", model.localizationService.localizeTextKey("auth_codeErrorText"))
        assertEquals(R.string.auth_header, model.resources.getStringResId("auth_header"))
        assertEquals(rule.activity.getString(R.string.auth_header), model.localizationService.localizeTextKey("auth_header"))
        assertEquals("no_such_key", model.localizationService.localizeTextKey("no_such_key"))
    }

    @Test fun cardIconIsFoundByItsBuiltName() {
        fun card(system: String) = PaymentOptionBankCard("4276 38** **** 1234", "12", "29", "card", system)
        assertEquals(R.drawable.ic_cardtype_visa, card("VISA").iconId)
        // A system with no icon of its own falls back to the generic card icon.
        assertEquals(R.drawable.ic_cardtype_other, card("UNIONPAY").iconId)
        assertNotNull(rule.activity.getDrawable(card("MIR").iconId))
    }

    @Test fun themeTurboStartsTheAppCompatActivity() {
        assertEquals(R.style.Theme_Turbo, rule.activity.applicationInfo.theme)
        // The theme gives the activity no action bar.
        assertNull(rule.activity.supportActionBar)
    }
}
