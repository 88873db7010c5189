/*
 * Drives the paged transaction history, with loadTransactions exposed to the content through the
 * model's callback. When the list is empty it fetches the first page; otherwise it fetches the
 * next page at an offset equal to the current row count, and mapTransactions appends the results.
 * Preference observers registered in onCreate only mark the list stale. onPresent then drops any
 * in-flight load and resets the model, so the next load restarts from the first page.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.runtime.Composable
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserTransactionsItem
import io.reactivex.rxjava3.disposables.CompositeDisposable

class TransactionsScreen : ScreenInterface() {
    private var isFetching: Boolean = false
    private var isUpdateRequired: Boolean = false
    override val tag = ScreenTag.TRANSACTIONS
    private var model: TransactionsModel = TransactionsModel.create { loadTransactions() }
    override val content: @Composable () -> Unit = { TransactionsContent(model) }
    private var loadBag = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        disposeBag.add(
            Model.shared.preferences.userFuelStorage.observable
                .distinctUntilChanged()
                .skip(1)
                .subscribe {
                    isUpdateRequired = true
                },
        )

        disposeBag.add(
            Model.shared.preferences.updateTransactions
                .skip(1)
                .subscribe {
                    isUpdateRequired = true
                },
        )
    }

    override fun onPresent() {
        super.onPresent()
        if (isUpdateRequired) {
            isUpdateRequired = false
            // Disposing the pending request keeps a stale result from appending to the reset list.
            // isFetching must be cleared by hand because that request will never complete to clear
            // it.
            loadBag.clear()
            loadBag = CompositeDisposable()
            isFetching = false
            model.transactions = listOf()
            model.isMore = true
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loadBag.clear()
        loadBag = CompositeDisposable()
    }

    private fun loadTransactions() {
        // This guard prevents overlapping requests and stops paging after an empty page.
        if (!isFetching && model.isMore) {
            isFetching = true
            loadBag.clear()
            loadBag = CompositeDisposable()
            if (model.transactions.isEmpty()) {
                loadBag.add(
                    Model.shared.transactionsService
                        .loadFirstPage()
                        .subscribe { transactions ->
                            mapTransactions(
                                transactions = transactions,
                            )
                        },
                )
            } else {
                // With 20 rows loaded, the request asks for rows starting at offset 20.
                loadBag.add(
                    Model.shared.transactionsService
                        .loadNextPage(
                            offset = model.transactions.size,
                        ).subscribe { transactions ->
                            mapTransactions(
                                transactions = transactions,
                            )
                        },
                )
            }
        }
    }

    private fun mapTransactions(transactions: List<UserTransactionsItem>) {
        // Only an empty page ends paging; a short, non-empty page keeps isMore true.
        model.isMore = transactions.isNotEmpty()
        isFetching = false

        // The year is shown only where it differs from the previous item's year
        model.transactions =
            (model.transactions + transactions.map { TransactionsItemModel.create(it) }).apply {
                // The whole combined list is walked, so the boundary between the old last row and
                // the new first row is also checked. For example, years 2023, 2023, 2022 give
                // indexes 1 and 2 the values false and true.
                forEachIndexed { index, item ->
                    if (index > 0) {
                        item.isYearVisible = get(index - 1).year != item.year
                    }
                }
            }
    }
}
