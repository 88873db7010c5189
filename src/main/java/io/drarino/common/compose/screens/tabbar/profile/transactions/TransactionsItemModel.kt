/*
 * Turns a network transaction record into display-ready values for one history row. These are a
 * localized target label, a two-tone amount with its unit, a formatted day and time, the year, and
 * the icon and colour taken from the transaction's extension functions. create branches on txType
 * to choose between shop handling and product handling, then packs the results into
 * TransactionsItemModelImpl. isYearVisible is the only mutable property, so it can be changed
 * after the model is built.
 */
package io.drarino.common.compose.screens.tabbar.profile.transactions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserTransactionsItem
import io.drarino.common.network.entities.UserTransactionsType
import io.drarino.common.network.entities.getColor
import io.drarino.common.network.entities.getIconResId
import io.drarino.common.network.entities.getProductName
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.text.SimpleDateFormat

interface TransactionsItemModel {
    val transaction: UserTransactionsItem
    val target: String
    val amount: AnnotatedString
    val color: Color
    val date: String
    val iconResId: Int
    /**
     * Not set by create; its starting value comes from TransactionsItemModelImpl.
     */
    var isYearVisible: Boolean
    val year: String

    companion object {
        fun create(transaction: UserTransactionsItem): TransactionsItemModel {
            val iconResId = transaction.getIconResId()
            val color = transaction.getColor()
            // A missing updatedAt becomes 0, so both the date and the year show the epoch start in
            // the device time zone.
            val date = transaction.updatedAt ?: 0L
            val calendar = Calendar.getInstance().apply {
                time = Date(date)
            }
            val year = calendar[Calendar.YEAR]
            // Month names follow the device locale; for example, 5 March at 14:07 formats as "05
            // March, 14:07" in English.
            val formatter = SimpleDateFormat("dd MMMM, HH:mm", Locale.getDefault())
            val formattedDate = formatter.format(Date(date))

            val target: String
            val resource: String
            val amount: Double
            // Shop purchases show a fixed localized title and extra.totalCost in rubles. Every
            // other type shows the product name and amount in liters. A missing value in either
            // branch becomes 0.0.
            if (transaction.txType == UserTransactionsType.SHOP) {
                target = Model.shared.localizationService.localizeTextKey("transactionHistory_shopInfo_title")
                resource = Model.shared.localizationService.localizeTextKey("rublesSymbol")
                amount = transaction.extra?.totalCost ?: 0.0
            } else {
                target = transaction.getProductName()
                resource = Model.shared.localizationService.localizeTextKey("litersSymbol")
                amount = transaction.amount ?: 0.0
            }

            // The amount is rounded to two decimals first, so the check below matches the digits
            // that would be shown.
            val amountStr = String.format("%.2f", amount)
            // Whole amounts drop the decimals: 12.0 formats as "12.00", so "12 " is drawn in black
            // and the unit in silver.
            val amountAnnotatedString = if (amountStr.takeLast(2) == "00") {
                buildAnnotatedString {
                    withStyle(style = SpanStyle(color = Color.Black)) {
                        append(String.format("%.0f ", amount))
                    }
                    withStyle(style = SpanStyle(color = ConstantsColors.SILVER)) {
                        append(resource)
                    }
                }
            } else {
                // Otherwise the decimals and the unit are greyed. With 12.5 and a one-character
                // unit, the text is "12.50 X" and the style runs from index 3 (length 5 minus 2)
                // to 5+1+1=7, covering "50 X".
                buildAnnotatedString {
                    withStyle(style = SpanStyle(color = Color.Black)) {
                        append(String.format("%.2f $resource", amount))
                    }
                    addStyle(
                        style = SpanStyle(color = ConstantsColors.SILVER),
                        start = amountStr.length - 2,
                        end = amountStr.length + 1 + resource.length
                    )
                }
            }

            return TransactionsItemModelImpl(
                transaction = transaction,
                target = target,
                amount = amountAnnotatedString,
                color = color,
                year = year.toString(),
                date = formattedDate,
                iconResId = iconResId
            )
        }
    }
}
