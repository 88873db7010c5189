/*
 * Holds the voucher screen's texts, resolved once from localization keys when the model is built,
 * and its input and button flags, each backed by Compose state so that writes from the screen's
 * validate and save handlers recompose the UI.
 */
package io.drarino.common.compose.screens.tabbar.products.productVoucher

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.model.Model

/**
 * Product voucher model implementation
 *
 * @property[voucherValidate]         Voucher validate lambda
 * @property[voucherSubmit]         Voucher submit lambda
 */
internal data class ProductVoucherModelImpl(
    override val voucherValidate: () -> Unit,
    override val voucherSubmit: () -> Unit,
) : ProductVoucherModel {

    override val title = Model.shared.localizationService.localizeTextKey("profile_promoCodes_title")
    override val header = Model.shared.localizationService.localizeTextKey("profile_promoCodes_header")
    override val hint = Model.shared.localizationService.localizeTextKey("profile_promoCodes_hint")
    override val save = Model.shared.localizationService.localizeTextKey("profile_promoCodes_button")

    /**
     * Starts with input open, save disabled until a voucher is typed, no request running and no
     * error shown.
     */
    override var isInputEnabled: Boolean by mutableStateOf(true)
    override var isSaveEnabled: Boolean by mutableStateOf(false)
    override var isSaveProcessing: Boolean by mutableStateOf(false)
    override var isErrorVisible: Boolean by mutableStateOf(false)

    /**
     * Empty until the user types; the screen's validate handler keeps save disabled while it stays
     * empty.
     */
    override var voucher: String by mutableStateOf("")
    override var errorMessage: String by mutableStateOf("")
}
