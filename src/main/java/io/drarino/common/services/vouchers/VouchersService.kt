/*
 * Submits a voucher code for the stored user and fetches that user's vouchers, reporting API
 * failures as RxResult values instead of stream errors. Both flows read the user id from shared
 * preferences and route request errors through the error handler's handleSingleTrack first.
 * submitVoucher posts the code and then chains into the vouchers getter, which caches each fetched
 * response in preferences.
 */
package io.drarino.common.services.vouchers

import io.drarino.common.helpers.RxResult
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.UserVoucher
import io.drarino.common.network.entities.UserVoucherPost
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import retrofit2.HttpException

class VouchersService(
    private val api: Api,
    private val errorHandler: ApiErrorHandler
) : ServiceInterface {

    override fun onCreate() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Emits one RxResult pairing the refreshed voucher list with the submitted voucher, or an
     * error result.
     */
    fun submitVoucher(voucherId: String): Observable<RxResult<Pair<List<UserVoucher>, UserVoucher?>>> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            // A blank user id fails the stream directly; it is not wrapped in RxResult, because
            // this return skips the onErrorReturn below.
            return Observable.error(Throwable())
        }

        return api.postUserVoucher(userId, UserVoucherPost(voucherId))
            .onErrorResumeNext(errorHandler::handleSingleTrack)
            .toObservable()
            .flatMap { voucher: UserVoucher ->
                // Only a voucher with a positive amount is passed on for display
                val vouch = if ((voucher.amount ?: 0.0) > 0.0) voucher else null
                // vouchers wraps its own API errors in RxResult, so a failed refresh still
                // emits the voucher with an empty list.
                vouchers
                    .map { RxResult(Pair(it.result ?: emptyList(), vouch), null) }
                    .onErrorReturn {
                        when (it) {
                            is TurboException -> RxResult(null, Throwable(it.error.message))
                            is HttpException -> {
                                // The error body is read as a string and stripped of quotes, so a
                                // body of "Expired" in quotes becomes Expired; a blank body falls
                                // back to the exception message, then to "unknown".
                                val responseBody = it.response()?.errorBody()?.string() ?: ""
                                val errorMsg = responseBody.replace("\"", "").ifBlank { it.message ?: "unknown" }
                                RxResult(null, Throwable(errorMsg))
                            }
                            else -> RxResult(null, it)
                        }
                    }
            }
            .onErrorReturn {
                // Catches failures of the post itself, converting them with the same rules as the
                // inner handler.
                when (it) {
                    is TurboException -> RxResult(null, Throwable(it.error.message))
                    is HttpException -> {
                        val responseBody = it.response()?.errorBody()?.string() ?: ""
                        val errorMsg = responseBody.replace("\"", "").ifBlank { it.message ?: "unknown" }
                        RxResult(null, Throwable(errorMsg))
                    }
                    else -> RxResult(null, it)
                }
            }
    }

    /**
     * Each access builds a new request from the current user id.
     */
    val vouchers: Observable<RxResult<List<UserVoucher>>> get() {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }

        return api.getUserVouchers(userId)
            .onErrorResumeNext(errorHandler::handleSingleTrack)
            .toObservable()
            .doOnNext { Model.shared.preferences.userVouchers.value = it }
            .map { RxResult(it.vouchers, null) }
            .onErrorReturn { RxResult(null, it) }
    }
}
