/*
 * Holds the id and promo description that one voucher card displays.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

data class VoucherItemModel(val voucherId: String,
                                     val promoDescription: String) {
}
