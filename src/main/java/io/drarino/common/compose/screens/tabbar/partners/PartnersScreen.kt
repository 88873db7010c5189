/*
 * Shows partner product banners, grouped under localized titles, inside a white rounded panel;
 * tapping a banner pushes a web view for that product's link. onCreate subscribes to user
 * settings, rebuilds the groups from the partner data and assigns them to models. The composable
 * content reads models, so each assignment redraws the list. Until a settings emission carries a
 * partner, the list holds only its top spacer.
 */
package io.drarino.common.compose.screens.tabbar.partners

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarChild
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.extensions.autoSelectImageString
import io.drarino.common.model.Model
import io.drarino.turbo.R

class PartnersScreen : TabBarChild() {
    override val tag = ScreenTag.PARTNERS
    /**
     * Evaluated once, when the screen is constructed.
     */
    override var tabTitle = Model.shared.localizationService.localizeTextKey("tabbar_promoTab_title")
    override var tabIconResId: Int = R.drawable.ic_tab_promo

    /**
     * Snapshot state, so reads inside content are tracked. It starts empty, and only this class
     * can replace it, which it does from the settings subscription.
     */
    var models: List<PartnersGroupModel> by mutableStateOf(listOf())
        private set

    override val content: @Composable () -> Unit = {
        val modifier = Modifier.fillMaxSize()
        Box(modifier.background(ConstantsColors.LIFTED_BLUE)) {
            // Declared before the panel, so the panel draws over it. The header stays visible only
            // in the strip above the panel's top offset.
            if (Model.shared.preferences.isNY2024) {
                Image(painter = painterResource(id = R.drawable.img_ny2024_header), contentDescription = null, modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth(), contentScale = ContentScale.FillWidth)
            }

            // The panel sits 64dp below the status bar inset. The clip with the same shape cuts
            // scrolled list content at the rounded top corners.
            Box(Modifier
                .padding(top = 64.dp)
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize()
                .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            ) {
                // Reuses the fillMaxSize modifier, so the list fills the whole panel.
                LazyColumn(
                    modifier = modifier.padding(horizontal = 15.dp).background(Color.White),
                ) {
                    item {
                        Spacer(modifier = Modifier.height(30.dp))
                    }

                    // One lazy item per group: title, its product banners, then a bottom gap
                    items(models) { model ->
                        Text(model.title, color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Start, modifier = Modifier.fillMaxWidth())

                        // The banners are a plain loop inside one lazy item, so each group is
                        // composed and measured as a whole.
                        for (product in model.products) {
                            Spacer(modifier = Modifier.height(15.dp))
                            // imageUrl was already picked in onCreate by autoSelectImageString
                            // with 300.0.
                            AsyncImage(model = product.imageUrl,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(100.dp)
                                    .shadow(11.dp, RoundedCornerShape(20.dp))
                                    .background(Color.White, RoundedCornerShape(20.dp))
                                    .clip(RoundedCornerShape(20.dp))
                                    .clickModified { Model.shared.router.screenPush(WebViewScreen(product.link)) },
                                contentDescription = null,
                                contentScale = ContentScale.FillWidth
                            )
                        }

                        Spacer(modifier = Modifier.height(30.dp))
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // distinctUntilChanged drops emissions equal to the previous settings, so unchanged
        // settings cause no rebuild. When partner is null, models keeps its last value instead of
        // being cleared.
        disposeBag.add(Model.shared.preferences.userSettings.observable.distinctUntilChanged().subscribe {
            val partner = it.partner
            if (partner != null) {
                val localizer = Model.shared.localizationService
                val groups = ArrayList<PartnersGroupModel>()

                // Null group or product lists count as empty. Groups keep the order of
                // productGroups, and products are matched by groupId. For example, with groups A
                // and B and products only in A, only A is shown. Products whose groupId matches no
                // group never appear.
                for (rawGroup in partner.productGroups ?: listOf()) {
                    val products = (partner.products ?: listOf()).filter { it.groupId == rawGroup.id }
                    if (!products.isEmpty()) {
                        // The link is the localized urlKey when urlKey is set. Otherwise it is the
                        // raw url, or blank when url is null too.
                        val group = PartnersGroupModel (localizer.localizeTextKey(rawGroup.titleKey), products.map { PartnersProductModel(
                            it.images.autoSelectImageString(300.0),
                            if (it.urlKey != null) localizer.localizeTextKey(it.urlKey) else (it.url ?: "")
                        ) })
                        groups.add(group)
                    }
                }

                // Replaces the whole list in one assignment, which triggers recomposition of
                // content.
                models = groups
            }
        })
    }
}
