package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.screens.tabbar.profile.transactionDetails.TransactionDetailsScreen
import io.drarino.common.model.Model

/**
 * The paged history: rows as loaded, a spinner row that asks for the next page while more may
 * come, and the empty state once the first page came back empty.
 */
@Composable
fun TransactionsContent(model: TransactionsModel) {
    NavigationBlueContent(
        title = model.title,
        content = {
            if (model.transactions.isEmpty() && !model.isMore) {
                TransactionsEmptyContent()
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(model.transactions) { item ->
                        TransactionsItemContent(model = item) {
                            Model.shared.router.screenPush(TransactionDetailsScreen(item))
                        }
                    }
                    // Composed only when the list end is reached; each new list asks for the next
                    // page once, and the screen drops calls while one is loading.
                    if (model.isMore) {
                        item {
                            LaunchedEffect(model.transactions) {
                                model.loadTransactions()
                            }
                            Box(modifier = Modifier.fillMaxWidth().height(53.dp)) {
                                CircularProgressIndicator(
                                    modifier = Modifier.align(Alignment.Center).size(24.dp),
                                    strokeWidth = 2.dp,
                                    color = ConstantsColors.LIFTED_BLUE
                                )
                            }
                        }
                    }
                    item(content = transactionsHistoryEndSpacer)
                }
            }
        },
        onBack = { Model.shared.router.onBack() }
    )
}
