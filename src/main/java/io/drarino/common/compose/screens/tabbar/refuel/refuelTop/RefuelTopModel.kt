/*
 * Defines the screen model for the station top list and a factory that builds the Compose-backed
 * implementation. The factory fills the default icon id and the four empty-list texts from the
 * shared model. Callers then change what the screen shows by setting state, isVisible and
 * stations.
 */
package io.drarino.common.compose.screens.tabbar.refuel.refuelTop

import io.drarino.common.model.Model

interface RefuelTopModel {
    val onSelect: (String) -> Unit

    var defaultIconResId: Int
    var state: RefuelTopState
    var isVisible: Boolean
    var stations: List<RefuelTopItemModel>

    var emptyStationsTitle: String
    var emptyStationsSubtitle: String
    var emptyFilteredTitle: String
    var emptyFilteredSubtitle: String

    companion object {
        fun create(
            onSelect: (String) -> Unit
        ) : RefuelTopModel {
            // apply makes these assignments before the instance is returned, so callers never see
            // the zero icon id or the empty texts set in the implementation.
            return RefuelTopModelImpl(onSelect).apply {
                // The drawable is looked up by its resource name when the model is created, not
                // when it is drawn.
                defaultIconResId = Model.shared.resources.getDrawableResId(
                    "ic_station_other"
                )

                // Each text key is localized once here and stored as a plain string.
                val localizationService = Model.shared.localizationService
                emptyStationsTitle = localizationService.localizeTextKey(
                    "gasStationTop_emptyAll_title"
                )
                emptyStationsSubtitle = localizationService.localizeTextKey(
                    "gasStationTop_emptyAll_subtitle"
                )
                emptyFilteredTitle = localizationService.localizeTextKey(
                    "gasStationTop_emptyFiltered_title"
                )
                emptyFilteredSubtitle = localizationService.localizeTextKey(
                    "gasStationTop_emptyFiltered_subtitle"
                )
            }
        }
    }
}
