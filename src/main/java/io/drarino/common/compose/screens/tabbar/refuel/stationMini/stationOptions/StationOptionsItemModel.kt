/*
 * Pairs a payment option with its display label and icon resource id for one picker row.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import io.drarino.common.network.entities.PaymentOption

data class StationOptionsItemModel(val option: PaymentOption, val description: String, val iconResId: Int)
