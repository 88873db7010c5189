package io.drarino.common.network.entities

import android.graphics.Color
import android.location.Location
import io.drarino.common.model.Model

/**
 * Get formatted gas station ("Brand Name" or "Brand" or "Name").
 */
fun GasStation.getFormattedName(): String {
    // Blank parts count as missing; if both are missing the result is an empty string.
    return if (publicBrand == null || publicBrand.isBlank()) name ?: ""
    else if (name == null || name.isBlank()) publicBrand else "${publicBrand} ${name}"
}

/**
 * Get image url for gas stations' logo.
 */
val GasStation.imageUrl: String?
    get() {
        val settings = Model.shared.preferences.settings.value

        return settings.pictures[publicBrand]
    }

/**
 * Get marker color for gas stations' logo.
 */
val GasStation.pinColor: Int?
    get() {
        val settings = Model.shared.preferences.settings.value

        // Null when the brand has no colour entry; parseColor throws IllegalArgumentException on
        // an unrecognised colour string.
        return settings.colors[publicBrand]?.let {
            Color.parseColor(it)
        }
    }

val GasStation.location: Location
    get() {
        // "station" is only the provider name; all other Location fields stay unset.
        return Location("station").also {
            it.latitude = latitude
            it.longitude = longitude
        }
    }
