/*
 * Describes the transactions screen state: a title, a load callback, the accumulated rows and
 * whether more pages may follow.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

interface TransactionsModel {
    companion object {
        fun create(loadTransactions: () -> Unit): TransactionsModel = TransactionsModelImpl(loadTransactions)
    }

    val title: String
    val loadTransactions: () -> Unit
    var transactions: List<TransactionsItemModel>
    var isMore: Boolean
}
