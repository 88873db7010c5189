/*
 * Backs each mutable property with Compose snapshot state, so writes from the screen's callbacks
 * and subscriptions recompose any view that reads them. The four labels are resolved through the
 * localization service when the instance is built.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class VouchersModelImpl(
    override val voucherValidate: () -> Unit,
    override val voucherSubmit: () -> Unit,

    ) : VouchersModel {

    /**
     * These are resolved only once, in the initializer, so a later language change does not update
     * an existing instance.
     */
    override val title: String = Model.shared.localizationService.localizeTextKey("profile_promoCodes_title")
    override val header: String = Model.shared.localizationService.localizeTextKey("profile_promoCodes_header")
    override val hint: String = Model.shared.localizationService.localizeTextKey("profile_promoCodes_hint")
    override val save: String = Model.shared.localizationService.localizeTextKey("profile_promoCodes_button")

    /**
     * Starts as true, so the view shows loading until the screen's onCreate fills the list.
     */
    override var isLoading: Boolean by mutableStateOf(true)
    override var isInputEnabled: Boolean by mutableStateOf(true)
    override var isSaveEnabled: Boolean by mutableStateOf(false)
    override var isSaveProcessing: Boolean by mutableStateOf(false)
    override var isErrorVisible: Boolean by mutableStateOf(false)
    override var errorMessage: String by mutableStateOf("")
    override var voucher: String by mutableStateOf("")
    override var vouchers: List<VoucherItemModel> by mutableStateOf(listOf())
}
