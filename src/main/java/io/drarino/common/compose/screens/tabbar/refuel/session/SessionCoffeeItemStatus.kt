/*
 * Display states of the coffee button; AVAILABLE and PROCESSING carry Moshi JSON names equal to
 * their string values.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import com.squareup.moshi.Json

/**
 * статусы отображения кнопки кофе
 */
internal enum class SessionCoffeeItemStatus(val string: String) {
    @Json(name = "available") AVAILABLE("available"),
    @Json(name = "processing") PROCESSING("processing"),
    UNDEFINED("__undefined__")
}
