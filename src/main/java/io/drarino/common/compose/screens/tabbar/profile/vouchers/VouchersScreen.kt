/*
 * Drives a vouchers model. onCreate fills the list from stored preferences, then keeps it in step
 * with the voucher service stream. Editing the code runs validation, which clears the error and
 * enables save only for a non-empty code. Saving locks the input and submits the code; both the
 * success path and the error path unlock it again.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

import androidx.compose.runtime.Composable
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.balanceReplenishment.BalanceReplenishmentModel
import io.drarino.common.compose.screens.balanceReplenishment.BalanceReplenishmentScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model

class VouchersScreen : ScreenInterface() {
    override val tag = ScreenTag.VOUCHERS
    private var model: VouchersModel = VouchersModel.create({ promoValidate(); }, { promoSave(); })
    override val content: @Composable () -> Unit = { VouchersContent(model) }

    override fun onCreate() {
        super.onCreate()
        // Fills the list from stored preferences before the service stream has emitted anything.
        model.vouchers = Model.shared.preferences.userVouchers.value.vouchers.map {
            VoucherItemModel(it.voucherId, it.promoDesc)
        }
        model.isLoading = false

        disposeBag.add(Model.shared.voucherService.vouchers.subscribe {
            // A null result empties the list instead of keeping the previous entries.
            model.vouchers = it.result?.map {
                VoucherItemModel(it.voucherId, it.promoDesc)
            } ?: listOf()
            model.isLoading = false
        })
    }

    private fun promoValidate() {
        model.isSaveEnabled = model.voucher.isNotEmpty()
        model.isErrorVisible = false
        model.errorMessage = ""
    }

    private fun promoSave() {
        // Disabling input and save first blocks a second submit while this one is running.
        model.isInputEnabled = false
        model.isSaveEnabled = false
        model.isSaveProcessing = true
        disposeBag.add(Model.shared.voucherService.submitVoucher(model.voucher).subscribe({
            // An error and a result in the same response are both applied, so the error shows and
            // the list still updates.
            it.error?.message?.let {
                model.isErrorVisible = true
                model.errorMessage = it
            }
            it.result?.let {
                model.vouchers = it.first.map {
                    VoucherItemModel(it.voucherId, it.promoDesc)
                }
                // A non-null second value opens the balance replenishment screen with that value.
                it.second?.let {
                    Model.shared.router.screenPush(BalanceReplenishmentScreen(BalanceReplenishmentModel.create(it)))
                }
            }
            model.isInputEnabled = true
            model.isSaveProcessing = false
        }, {
            val localizationService = Model.shared.localizationService
            // Falls back to a generic localized message when the throwable has no message of its
            // own.
            var message = it.localizedMessage ?: localizationService.localizeTextKey("errors_serverError_unknown")
            (it as? TurboException)?.let {
                message = localizationService.localizeTextKey(it.apiErrorKey)
                // A result equal to the key is treated as a missing translation, so the API
                // error's own message is shown instead.
                if (message == it.apiErrorKey) {
                    message = it.error.message
                }
            }
            model.isErrorVisible = true
            model.errorMessage = message
            model.isInputEnabled = true
            model.isSaveProcessing = false
        }))
    }
}
