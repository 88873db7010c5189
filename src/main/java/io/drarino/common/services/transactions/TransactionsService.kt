/*
 * Loads the stored user's transactions from the API in pages, with one request from offset 0 and
 * later requests from an offset the caller gives. Both methods read the user id from shared
 * preferences on every call and fail without a request when it is null or blank. API errors go
 * through the error handler before the single response becomes an observable of the embedded
 * transaction list.
 */
package io.drarino.common.services.transactions

import io.drarino.common.model.Model
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.UserTransactionsItem
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable

// Page sizes requested for the first page and for each following page
private const val cLastPageCount: Int = 100
private const val cPageNextCount: Int = 20

class TransactionsService : ServiceInterface {

    private val api: Api
    private val errorHandler: ApiErrorHandler

    constructor(api: Api, errorHandler: ApiErrorHandler) {
        this.api = api
        this.errorHandler = errorHandler
    }

    fun loadFirstPage(): Observable<List<UserTransactionsItem>> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isNullOrBlank()) {
            // The failure reaches subscribers through onError rather than being thrown at the call
            // site.
            return Observable.error(Throwable())
        }
        // A response without an embedded block or without transactions maps to an empty list, so
        // subscribers never receive null.
        return api.getUserTransactions(
            userId = userId,
            offset = 0,
            limit = cLastPageCount)
            .onErrorResumeNext { errorHandler.handleSingle(it) }
            .toObservable()
            .map { it.embedded?.transactions ?: listOf() }
    }

    /**
     * After a first page of 100 items the caller passes 100 here and asks for items 100 to 119.
     */
    fun loadNextPage(offset: Int): Observable<List<UserTransactionsItem>> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isNullOrBlank()) {
            return Observable.error(Throwable())
        }
        // offset counts the items already loaded, and each following page asks for 20 more.
        return api.getUserTransactions(
            userId = userId,
            offset = offset,
            limit = cPageNextCount)
            .onErrorResumeNext { errorHandler.handleSingle(it) }
            .toObservable()
            .map { it.embedded?.transactions ?: listOf() }
    }

    /**
     * The lifecycle callbacks do nothing, and the service keeps no state besides its api and
     * handler.
     */
    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
