/*
 * Lists the units a preset amount can be in, liters or rubles, plus UNDEFINED.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class UserSettingsRefuelPresetUnit(val string: String) {
    @Json(name = "liters") LITERS("liters"),
    @Json(name = "rubles") RUBLES("rubles"),
    UNDEFINED("__undefined__")
}
