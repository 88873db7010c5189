/*
 * Holds a preset's display values as immutable properties behind StationPresetModel, with
 * data-class value equality.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import io.drarino.common.network.entities.UserSettingsRefuelPreset

internal data class StationPresetModelImpl(
    override val preset: UserSettingsRefuelPreset,
    override val text: String,
    override val iconResId: Int
) : StationPresetModel
