/*
 * Immutable data class behind ProfileBalanceItemModel. Equality covers all ten fields, so two rows
 * built from identical inputs compare equal.
 */
package io.drarino.common.compose.screens.tabbar.profile

internal data class ProfileBalanceItemModelImpl(

    override val fuelName: String,

    override val litersSymbol: String,

    override val availableAmount: Double,

    override val availableAmountText: String,

    override val ownAmount: Double,

    override val ownAmountText: String,

    override val appAmount: Double,

    override val appAmountText: String,

    override val partnersAmount: Double,

    override val partnersAmountText: String,

) : ProfileBalanceItemModel
