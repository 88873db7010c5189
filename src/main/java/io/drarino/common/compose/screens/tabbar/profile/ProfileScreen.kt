/*
 * Renders a profile tab with a header showing the user's formatted phone identity, a rounded white
 * card holding a balance block, a fixed list of profile items and a logout row, and any pushed
 * child screens drawn on top. onCreate builds the item list once and then subscribes to three
 * preference streams at once. Each emission rewrites the identity, the email and region subtitles,
 * and the balance items for the current location. Because identity, balance and models are Compose
 * state delegates, reassigning them redraws the screen. Taps go through the shared router, either
 * pushing child screens or opening a confirmation dialog.
 */
package io.drarino.common.compose.screens.tabbar.profile

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.DebugButton
import io.drarino.common.compose.common.DebugMenu
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.confirm.ConfirmScreen
import io.drarino.common.compose.screens.tabbar.TabBarChild
import io.drarino.common.compose.screens.tabbar.profile.balance.BalanceScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.email
import io.drarino.common.network.entities.phoneFormatted
import io.drarino.turbo.BuildConfig
import io.drarino.turbo.R
import io.reactivex.rxjava3.core.Observable
import androidx.compose.runtime.mutableStateOf as stateOf

class ProfileScreen: TabBarChild() {
    override val tag: ScreenTag = ScreenTag.PROFILE
    override var tabTitle: String = Model.shared.localizationService.localizeTextKey("tabbar_profileTab_title")
    override var tabIconResId: Int = R.drawable.ic_tab_profile
    /**
     * Backed by Compose state, so the header text recomposes when the subscription in onCreate
     * assigns a new value; empty until the first emission.
     */
    private var identity: String by stateOf("")
        private set
    /**
     * Only its inner models list is reassigned later; the object itself stays the same instance
     * for the screen's lifetime.
     */
    internal var balance: ProfileBalanceModel by stateOf(ProfileBalanceModel.create())
        private set
    internal var models: List<ProfileItemModel> by stateOf(listOf())
        private set

    override val content: @Composable () -> Unit = {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(ConstantsColors.LIFTED_BLUE)) {

            // The decorative header image is only drawn when this preference flag is set, and sits
            // behind the header text.
            if (Model.shared.preferences.isNY2024) {
                Image(painter = painterResource(id = R.drawable.img_ny2024_header),
                    contentDescription = null, modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }

            // The status bar inset is applied before the fixed height, so the 64dp row begins
            // below the status bar.
            Box(modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxWidth()
                .height(64.dp)) {
                Text(text = identity, fontSize = 24.sp, fontWeight = FontWeight.Medium,
                    color = Color.White, maxLines = 1, modifier = Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(
                            start = ConstantsOffsets.PROFILE_SIDE_OFFSET, end = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                            bottom = 15.dp))
            }

            // One shape is shared by background and clip so the card's fill and its scrolled
            // contents have the same rounded top corners.
            val cs = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            // The top padding plus the status bar inset equals the header's offset and height, so
            // the card starts exactly where the header row ends.
            Box(modifier = Modifier
                .padding(top = 64.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
                .background(Color.White, cs)
                .clip(cs)) {
                LazyColumn(modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)) {
                    item {
                        // The balance object held at tap time is handed to the pushed screen,
                        // which is attached as a child of this one.
                        ProfileBalanceContent(model = balance, onSelect = {
                            Model.shared.router.screenPushChild(this@ProfileScreen,
                                BalanceScreen(balance)
                            )
                        })
                    }
                    items(models) { model ->
                        ProfileItemContent(model = model)
                    }
                    item {
                        ProfileLogOutContent {
                            onLogout()
                        }
                    }
                }
            }
            // Shown only in builds with this flag enabled; debugMenu is lazy, so it is built on
            // first use here.
            if (BuildConfig.DEBUG_ENABLE) {
                debugMenu.content(Modifier
                    .systemBarsPadding()
                    .padding(top = 20.dp, end = 20.dp), Alignment.TopEnd)
            }
        }

        childList.forEach {
            // Children are composed after the main Box, so they draw above the profile content.
            ScreenContent(screen = it)
        }
    }

    private val debugMenu by lazy { DebugMenu.create(listOf(
        DebugButton("Сервис не доступен") {
            Model.shared.state.value = ModelState.UNAVAILABLE_SERVICE
        },
        DebugButton("Приложение устарело") {
            Model.shared.state.value = ModelState.UNSUPPORTED_VERSION
        },
        DebugButton("Краш приложения") {
            // Indexing an empty list at 10 throws IndexOutOfBoundsException before logging, ending
            // the app with an uncaught exception.
            Log.d(null, "index out of bounds: ${listOf<String>()[10]}")
        },
    )) }

    /**
     * A tap on the tab while it is already selected goes back through the router instead of
     * selecting again.
     */
    override fun didSelect() {
        if (!tabSelected) {
            super.didSelect()
        } else {
            Model.shared.router.onBack()
        }
    }

    override fun onCreate(){
        super.onCreate()
        // List order is the row order in the LazyColumn.
        models = listOf(
            ProfileItemModel.createTransactions(this),
            ProfileItemModel.createRegions(this),
            ProfileItemModel.createCards(this),
            ProfileItemModel.createEmail(this),
            ProfileItemModel.createPromo(this),
            ProfileItemModel.createPin(),
            ProfileItemModel.createHelp(),
            ProfileItemModel.createAbout(this),
        )
        // combineLatest emits only once all three sources have emitted, then again whenever any of
        // them changes.
        disposeBag.add(
            Observable.combineLatest(
                Model.shared.preferences.userSettings.observable,
                Model.shared.preferences.userIdentities.observable,
                Model.shared.preferences.userFuelStorage.observable,
            ) { t1, t2, t3 -> Triple(t1, t2, t3) }
                .subscribe { (settings, identities, storage) ->
                    val locationId = settings.preferences?.locationId ?: Model.shared.preferences.defaultLocationId
                    // For locationId 5 the key is "regions_locations_5", localized into the region
                    // subtitle.
                    val regionsKey = "regions_locations_$locationId"
                    identity = identities.phoneFormatted
                    // Lookup by tag is skipped silently when no item carries that tag.
                    models.firstOrNull { it.tag == ProfileItemTags.EMAIL }?.subtitle = identities.email
                    models.firstOrNull { it.tag == ProfileItemTags.REGIONS }?.subtitle = Model.shared.localizationService.localizeTextKey(regionsKey)
                    // A missing embedded section yields an empty list. With items at locations 5
                    // and 7 and locationId 5, only the first becomes a balance row.
                    balance.models = (storage.embedded?.fuelStorageItems ?: listOf()).filter { it.locationId == locationId }.map { ProfileBalanceItemModel.create(it) }
                }
        )
    }

    /**
     * Logout runs only from the confirm callback, so dismissing the dialog leaves the session
     * intact.
     */
    internal fun onLogout() {
        Model.shared.router.screenPush(
            ConfirmScreen(title = Model.shared.localizationService.localizeTextKey("business_account_exit"), confirmText = Model.shared.localizationService.localizeTextKey("buttons_exitButton"), onConfirm = { Model.shared.authService.logOut() })
        )
    }
}
