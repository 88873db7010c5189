/*
 * Backs TransactionsModel with Compose state, so assigning transactions or isMore triggers
 * recomposition; the title is localized once, when the instance is built.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

internal data class TransactionsModelImpl(
    override val loadTransactions: () -> Unit,
) : TransactionsModel {
    override val title = Model.shared.localizationService.localizeTextKey("profile_operationsHistory_title")

    override var transactions by mutableStateOf(listOf<TransactionsItemModel>())
    /**
     * Starts true so the first loadTransactions call is allowed to fetch.
     */
    override var isMore by mutableStateOf(true)
}
