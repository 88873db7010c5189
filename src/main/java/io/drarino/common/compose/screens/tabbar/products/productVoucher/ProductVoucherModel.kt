/*
 * Defines the state and callbacks that the voucher screen reads and writes, plus a factory that
 * wraps the caller's validate and submit functions in ProductVoucherModelImpl.
 */
package io.drarino.common.compose.screens.tabbar.products.productVoucher

interface ProductVoucherModel {
    val title: String
    val header: String
    /**
     * The screen writes this on every keystroke, before it calls voucherValidate.
     */
    var voucher: String
    var errorMessage: String
    var isInputEnabled: Boolean
    var isErrorVisible: Boolean
    var isSaveEnabled: Boolean
    var isSaveProcessing: Boolean
    val hint: String
    val save: String
    val voucherValidate: () -> Unit
    val voucherSubmit: () -> Unit

    companion object {

        fun create(voucherValidate: () -> Unit, voucherSubmit: () -> Unit): ProductVoucherModel {
            return ProductVoucherModelImpl(voucherValidate, voucherSubmit)
        }

    }
}
