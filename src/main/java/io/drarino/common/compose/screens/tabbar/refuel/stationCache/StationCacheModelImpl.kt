/*
 * Holds the fixed texts and retry callback for a station-cache status view, plus a current state
 * that Compose observes.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationCache

import androidx.compose.runtime.mutableStateOf

data class StationCacheModelImpl(
    override var loadingTitle: String,
    override var loadingSubtitle: String,
    override var errorTitle: String,
    override var errorSubtitle: String,
    override var errorButton: String,
    override val onRetry: () -> Unit
) : StationCacheModel {
    /**
     * Starts as UNKNOWN; reading state during composition makes that composition recompose when
     * the setter changes it.
     */
    private val stateHolder = mutableStateOf(StationCacheState.UNKNOWN)

    override var state: StationCacheState
        get() {
            return this.stateHolder.value
        }
        set(value) {
            this.stateHolder.value = value
        }
}
