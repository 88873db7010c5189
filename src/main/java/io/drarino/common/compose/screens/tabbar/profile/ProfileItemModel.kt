/*
 * Describes a profile-list row and builds the app's standard rows. Each factory fills in the row's
 * tag, localized title, optional icon, header and separator flags, and a select action. Titles are
 * looked up once, when the factory runs, so a row keeps the language that was active when it was
 * built. Every action works through Model.shared.router: most push a child of the passed profile
 * screen, while the pin and help rows push a top-level screen. No factory sets a subtitle.
 */
package io.drarino.common.compose.screens.tabbar.profile

import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.screens.pinCreate.PinCreateScreen
import io.drarino.common.compose.screens.tabbar.profile.about.AboutScreen
import io.drarino.common.compose.screens.tabbar.profile.cardBindings.CardBindingsScreen
import io.drarino.common.compose.screens.tabbar.profile.emailUpdate.EmailUpdateScreen
import io.drarino.common.compose.screens.tabbar.profile.regionUpdate.RegionUpdateScreen
import io.drarino.common.compose.screens.tabbar.profile.transactions.TransactionsScreen
import io.drarino.common.compose.screens.tabbar.profile.vouchers.VouchersScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * Every member except tag is mutable, so a caller can change a row after it is built. For example,
 * a caller can set a subtitle or swap the action.
 */
interface ProfileItemModel {
    val tag: ProfileItemTags
    var title: String
    var subtitle: String?
    var iconResId: Int?
    var showHeader: Boolean
    var showSeparator: Boolean
    /**
     * Each factory ends with a trailing lambda. Because onSelect is the last constructor parameter
     * of ProfileItemModelImpl, that lambda becomes this value, so no row built here has a null
     * action.
     */
    var onSelect: (() -> Unit)?

    companion object {
        // The profile argument is only captured by the action. It is used later as the parent for
        // screenPushChild, not during construction.
        fun createTransactions(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.TRANSACTIONS,
            title = Model.shared.localizationService.localizeTextKey("profile_items_operationsHistory"),
            iconResId = R.drawable.ic_profile_transactions,
            showSeparator = true,
        ) {
            // The lambda body runs each time the row is selected, so every selection creates a new
            // TransactionsScreen instance.
            Model.shared.router.screenPushChild(profile, TransactionsScreen())
        }

        fun createRegions(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.REGIONS,
            title = Model.shared.localizationService.localizeTextKey("profile_items_regions"),
            iconResId = R.drawable.ic_profile_regions,
        ) {
            Model.shared.router.screenPushChild(profile, RegionUpdateScreen())
        }

        fun createCards(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.CARDS,
            title = Model.shared.localizationService.localizeTextKey("profile_items_cards"),
            iconResId = R.drawable.ic_profile_cards,
            showHeader = true,
            showSeparator = true,
        ) {
            Model.shared.router.screenPushChild(profile, CardBindingsScreen())
        }

        fun createEmail(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.EMAIL,
            title = Model.shared.localizationService.localizeTextKey("profile_items_email"),
            iconResId = R.drawable.ic_profile_email,
            showSeparator = true,
        ) {
            Model.shared.router.screenPushChild(profile, EmailUpdateScreen())
        }

        fun createPromo(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.PROMO,
            title = Model.shared.localizationService.localizeTextKey("profile_items_promoCodes"),
            iconResId = R.drawable.ic_profile_promo,
            showSeparator = true,
        ) {
            Model.shared.router.screenPushChild(profile, VouchersScreen())
        }

        // This row takes no parent screen, because its action uses screenPush instead of
        // screenPushChild.
        fun createPin(): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.PROMO, // reuses the promo tag; ProfileItemTags has no pin entry
            title = Model.shared.localizationService.localizeTextKey("profile_items_pin"),
            iconResId = R.drawable.ic_profile_pin,
        ) {
            Model.shared.router.screenPush(PinCreateScreen {
                // This callback is handed to PinCreateScreen. When the screen invokes it, the
                // router pops back to the root screen.
                Model.shared.router.screenPopToRoot()
            })
        }

        fun createHelp(): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.HELP,
            title = Model.shared.localizationService.localizeTextKey("profile_helpButton"),
            showHeader = true,
            showSeparator = true,
        ) {
            // Unlike the title, the URL is looked up when the row is selected. Because it comes
            // from a localization key, it can differ by language.
            val url = Model.shared.localizationService.localizeTextKey("profile_helpUrl_v2")
            Model.shared.router.screenPush(WebViewScreen(url))
        }

        // This row has no icon and no header or separator, so those fields keep their defaults:
        // null, false and false.
        fun createAbout(profile: ScreenInterface): ProfileItemModel = ProfileItemModelImpl(
            tag = ProfileItemTags.ABOUT,
            title = Model.shared.localizationService.localizeTextKey("profile_items_aboutApp"),
        ) {
            Model.shared.router.screenPushChild(profile, AboutScreen())
        }
    }
}
