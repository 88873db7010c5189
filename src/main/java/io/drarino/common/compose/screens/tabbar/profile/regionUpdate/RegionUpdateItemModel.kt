/*
 * Defines the region item contract and a factory that builds the state-backed implementation,
 * setting region and amount after construction.
 */
package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

sealed interface RegionUpdateItemModel {

    val id: String
    var region: String
    var amount: String

    companion object {

        fun create(
            id: String,
            region: String,
            amount: String
        ): RegionUpdateItemModel = RegionUpdateItemModelImpl(id = id).apply {
            this.region = region
            this.amount = amount
        }
    }
}
