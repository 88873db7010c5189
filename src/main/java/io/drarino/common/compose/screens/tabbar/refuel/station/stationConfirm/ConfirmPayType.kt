/*
 * Payment modes for a fueling confirmation, each with a lowercase string code.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm

enum class ConfirmPayType(val string: String) {
    CARD("card"),
    LITERS("dl"),
    COMBINED("combined"),
    UNDEFINED("undefined")
}
