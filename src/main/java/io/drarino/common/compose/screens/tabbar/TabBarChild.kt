package io.drarino.common.compose.screens.tabbar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.screen.ScreenInterface

/**
 * Base class of all tab bar child screens
 */
open class TabBarChild : ScreenInterface() {

    open val tabIconResId: Int = 0

    open val tabTitle: String = ""

    /**
     * Is the child tab currently in selected state?
     */
    open var tabSelected by mutableStateOf(false)

    /**
     * Overrides should call super. Otherwise the Compose-backed tabSelected flag stays stale and
     * the tab's selected look won't update.
     */
    open fun didSelect() {
        tabSelected = true
    }

    open fun didDeselect() {
        tabSelected = false
    }
}
