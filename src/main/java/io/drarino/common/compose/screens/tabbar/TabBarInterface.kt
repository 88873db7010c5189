package io.drarino.common.compose.screens.tabbar

import io.drarino.common.compose.interfaces.screen.ScreenTag

/**
 * Interface to main tab bar screen.
 */
interface TabBarInterface {

    /**
     * Currently active tab
     */
    val selectedTab: TabBarChild?

    /**
     * Update active screen
     */
    fun updateTag(tag: ScreenTag)

    /**
     * Update tab children
     */
    fun updateItems(tag: ScreenTag?, items: List<TabBarChild>)
}
