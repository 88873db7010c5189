/*
 * Lists refuel preset kinds; the @Json names of the first three equal their string values.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.Json

enum class UserSettingsRefuelPresetType(val string: String) {
    @Json(name = "fulltank") FULLTANK("fulltank"),
    @Json(name = "preset") PRESET("preset"),
    @Json(name = "custom") CUSTOM("custom"),
    UNDEFINED("__undefined__")
}
