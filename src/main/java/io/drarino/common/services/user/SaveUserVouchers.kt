/*
 * Stores each received voucher list in the shared preferences, so the latest list always
 * overwrites the one before it.
 */
package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserVoucherList
import io.reactivex.rxjava3.functions.Consumer

internal object SaveUserVouchers : Consumer<UserVoucherList> {
    override fun accept(userVouchers: UserVoucherList) {
        Model.shared.preferences.userVouchers.value = userVouchers
    }
}
