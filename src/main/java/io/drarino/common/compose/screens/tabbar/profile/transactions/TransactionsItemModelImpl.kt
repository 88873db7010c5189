/*
 * Holds one transaction row's prepared display values next to its source item. It also carries a
 * year-visibility flag kept in Compose state, so changing it recomposes the readers.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import io.drarino.common.network.entities.UserTransactionsItem

internal data class TransactionsItemModelImpl(
    override val transaction: UserTransactionsItem,
    override val target: String,
    override val amount: AnnotatedString,
    override val color: Color,
    override val year: String,
    override val date: String,
    override val iconResId: Int,
) : TransactionsItemModel {
    /**
     * The flag is not a constructor property, so data-class equality and copy ignore it. It starts
     * false.
     */
    private val isYearVisibleState = mutableStateOf(false)
    override var isYearVisible: Boolean by isYearVisibleState
}
