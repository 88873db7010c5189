/*
 * Passes a voucher loading failure to ApiErrorHandler and returns its Single<UserVoucherList> in
 * place of the failed request.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.network.handlers.ApiErrorHandler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function

internal class VouchersErrorHandler(private val handler: ApiErrorHandler) : Function<Throwable, Single<UserVoucherList>> {
    override fun apply(error: Throwable): Single<UserVoucherList> {
        // The Single type here is fixed by this function's declared return type.
        return handler.handleSingleTrack(error)
    }
}
