/*
 * Builds the data for the distant-station panel from a GasStation, taking localized strings, a
 * drawable id and the last known location from the shared Model. The interface lists the values
 * StationDistantContent renders, and create fills them into a StationDistantModelImpl. The
 * distance text is computed once at creation, so later location changes do not update an existing
 * model.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationDistant

import io.drarino.common.model.Model
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.getFormattedName
import io.drarino.common.network.entities.location

interface StationDistantModel {

    val headerText: String
    val stationText: String
    val addressText: String

    val distanceLeftText: String
    val distanceRightText: String
    val dotsResId: Int

    val cancelText: String
    val confirmText: String

    val onConfirm: (() -> Unit)?

    companion object {
        // Every service used here (localizationService, resources, locationService) is resolved on
        // Model.shared through run, so that shared instance must be ready before create is called.
        fun create(
            gasStation: GasStation,
            onConfirm: (() -> Unit)?
        ): StationDistantModel = Model.shared.run {
            val ls = localizationService

            val headerText = ls.localizeTextKey("fueling_distant_title")
            val distanceLeftText = ls.localizeTextKey("fueling_distant_distance")
            val cancelText = ls.localizeTextKey("fueling_distant_cancel")
            val confirmText = ls.localizeTextKey("fueling_distant_confirm")

            val dotsResId = resources.getDrawableResId("ic_dots")
            val metersRightText = ls.localizeTextKey("fueling_distanceWarning_meters")
            val kilometersRightText = ls.localizeTextKey("fueling_distanceWarning_kilometers")

            // Uses whatever location is the latest one at the moment create runs.
            val location = locationService.locationLast.value
            val distance = gasStation.location.distanceTo(location)

            // At 1000 or more the distance is divided by 1000 and paired with the kilometers
            // label, e.g. 1234 becomes "1.2" plus that label; below 1000, 850 stays "850.0" plus
            // the meters label. format follows the default locale, so the decimal separator may be
            // a comma, and a value such as 999.96 still rounds to "1000.0" with the meters label.
            val distanceRightText = if (distance >= 1000f) {
                (distance / 1000f).run { "%.1f $kilometersRightText".format(this) }
            } else {
                (distance).run { "%.1f $metersRightText".format(this) }
            }

            // The address is passed on unchanged; the content hides it when it is blank.
            StationDistantModelImpl(
                headerText = headerText,
                stationText = gasStation.getFormattedName(),
                addressText = gasStation.address,
                distanceLeftText = distanceLeftText,
                distanceRightText = distanceRightText,
                cancelText = cancelText,
                confirmText = confirmText,
                dotsResId = dotsResId,
                onConfirm = onConfirm
            )
        }
    }
}
