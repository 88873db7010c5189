/*
 * Lists the display modes of the top list; a new model starts in LOADING.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

enum class RefuelTopState {
    NO_STATIONS,
    NO_FILTERED,
    STATIONS,
    LOADING,
}
