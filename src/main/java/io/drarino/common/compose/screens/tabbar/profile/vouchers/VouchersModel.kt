/*
 * Holds the state of the vouchers screen: fixed labels, two callbacks for checking and submitting
 * the entered code, and mutable flags and lists that the screen writes and the view reads.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

interface VouchersModel {
    val title: String
    val header: String
    val hint: String
    val save: String
    val voucherValidate: () -> Unit
    val voucherSubmit: () -> Unit

    var isLoading: Boolean
    var isInputEnabled: Boolean
    var isSaveEnabled: Boolean
    var isSaveProcessing: Boolean
    var isErrorVisible: Boolean
    var errorMessage: String
    var voucher: String
    var vouchers: List<VoucherItemModel>

    companion object {
        fun create(voucherValidate: () -> Unit, voucherSubmit: () -> Unit): VouchersModel {
            return VouchersModelImpl(voucherValidate = voucherValidate, voucherSubmit = voucherSubmit)
        }
    }
}
