package io.drarino.common.compose.screens.tabbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.coffeeOnboarding.CoffeeOnboardingScreen
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

/**
 * Root screen of a logged-in user: the selected tab above a bottom bar with one item per tab.
 * The tabs are not children of this screen; a tab draws its own children in its content.
 */
class TabBarScreen : ScreenInterface(), TabBarInterface {

    override val tag: ScreenTag = ScreenTag.TABBAR

    /**
     * Compose state, so a new list or selection redraws the bar and the tab area.
     */
    private var items: List<TabBarChild> by mutableStateOf(listOf())

    private var selected: TabBarChild? by mutableStateOf(null)

    override val selectedTab: TabBarChild?
        get() = selected

    override val content: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxSize()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                selectedTab?.let { ScreenContent(it) }
            }
            TabBarContent(items, selectedTab) { updateTag(it.tag) }
        }
    }

    /**
     * Selects the tab with this tag; a tag no item has is ignored. Selecting the current tab
     * again calls its didSelect, which a tab may use for a re-tap action.
     */
    override fun updateTag(tag: ScreenTag) {
        val tab = items.firstOrNull { it.tag == tag } ?: return
        val previous = selectedTab
        if (previous != null && previous !== tab) {
            previous.onPause()
            previous.didDeselect()
        }
        selected = tab
        tab.didSelect()
        if (previous !== tab) {
            tab.onPresent()
        }
    }

    /**
     * Replaces the tabs and selects the one with tag, or the first one. The selected tab is
     * presented when the router presents this screen.
     */
    override fun updateItems(tag: ScreenTag?, items: List<TabBarChild>) {
        selectedTab?.didDeselect()
        this.items = items
        val tab = items.firstOrNull { it.tag == tag } ?: items.firstOrNull()
        selected = tab
        tab?.didSelect()
    }

    // The lifecycle is passed on to the selected tab, which tracks itself when presented. The coffee
    // onboarding shows over the tab bar once, the first time it comes up.
    override fun onPresent() {
        selectedTab?.onPresent()
        val preferences = Model.shared.preferences
        if (preferences.isCoffeeOnboardingRequired.value) {
            preferences.isCoffeeOnboardingRequired.value = false
            Model.shared.router.screenPush(CoffeeOnboardingScreen())
        }
    }

    override fun onPause() {
        super.onPause()
        selectedTab?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        items.forEach { it.onDestroy() }
    }
}

@Composable
private fun TabBarContent(
    items: List<TabBarChild>,
    selectedTab: TabBarChild?,
    onSelect: (TabBarChild) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .navigationBarsPadding()
            .height(56.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (item in items) {
            val color = if (item === selectedTab) ConstantsColors.LIFTED_BLUE else ConstantsColors.CLOUDY_BLUE_THREE
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickModified { onSelect(item) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A resource id of 0 means no icon.
                if (item.tabIconResId > 0) {
                    Image(
                        painter = painterResource(item.tabIconResId),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        colorFilter = ColorFilter.tint(color)
                    )
                }
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = item.tabTitle,
                    color = color,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        }
    }
}
