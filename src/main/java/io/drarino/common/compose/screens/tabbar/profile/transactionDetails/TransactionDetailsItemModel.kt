/*
 * Holds the data for one details row; every field has a default, so callers pass only what the row
 * needs.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactionDetails

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

data class TransactionDetailsItemModel(
    val title: String = "",
    val text: String = "",
    val annotatedString: AnnotatedString? = null,
    val textColor: Color = Color.Black,
    val openLink: (() -> Unit)? = null
)
