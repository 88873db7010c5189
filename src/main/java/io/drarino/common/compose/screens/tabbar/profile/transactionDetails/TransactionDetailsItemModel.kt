package io.drarino.common.compose.screens.tabbar.profile.transactionDetails

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

/**
 * All fields are optional. The defaults give no header line and plain black content.
 */
data class TransactionDetailsItemModel(
    val header: String = "",
    val content: String = "",
    val contentAnnotated: AnnotatedString? = null,
    val contentColor: Color = Color.Black,
    val onSelect: (() -> Unit)? = null
)
