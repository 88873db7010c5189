/*
 * Formats doubles for display and sanitizes typed decimal text through two stateless companion
 * functions. format prints fraction digits only for values that have a fractional part. cleanup
 * keeps only digits and the separator, caps both parts and trims leading zeros.
 */
package io.drarino.common.compose.helpers

import java.math.BigDecimal
import kotlin.text.Regex

class DecimalFormatter {
    companion object {
        fun format(
            input: Double,
            fractionalMaxLength: Int = 2,
            separator: String = "."
        ): String {
            fun doubleIsGreaterZero(doubleValue: Double): Boolean {
                // BigDecimal(double) holds the exact binary value, so 3.0 strips to scale 0 and
                // 2.5 keeps scale 1.
                return BigDecimal(doubleValue).stripTrailingZeros().scale() > 0
            }
            return if (doubleIsGreaterZero(input)) {
                "%.${fractionalMaxLength}f".format(input).replace(",", separator)
            } else {
                "${input.toInt()}"
            }
        }

        fun cleanup(
            input: String,
            integerMaxLength: Int = 5,
            fractionalMaxLength: Int = 2,
            separator: String = "."
        ): String {
            val allowedChars = "0123456789$separator"

            val result = input.filter { it in allowedChars }
            // After filtering, a lone separator is the only single non-digit left, and it yields
            // an empty string.
            if (result.matches(Regex("\\D"))) return ""

            val hasDecimalPoint = result.contains(separator)
            // For "0012.345" with defaults, the parts are "0012" and "34", and the result is
            // "12.34".
            val integerPart = result.substringBefore(separator).filter { it.isDigit() }
                .take(integerMaxLength)
            val fractionalPart = result.substringAfter(separator, "").filter { it.isDigit() }
                .take(fractionalMaxLength)

            // Strip leading zeros, keeping a single one
            var cleanedIntegerPart = integerPart
            while (cleanedIntegerPart.isNotEmpty() && cleanedIntegerPart.startsWith("0") && cleanedIntegerPart.length > 1) {
                cleanedIntegerPart = cleanedIntegerPart.drop(1)
            }

            // Input ".5" has an empty integer part and becomes "0.5".
            if (cleanedIntegerPart.isBlank() && hasDecimalPoint) {
                cleanedIntegerPart = "0"
            }

            return if (hasDecimalPoint) {
                "$cleanedIntegerPart$separator$fractionalPart"
            } else {
                cleanedIntegerPart
            }
        }
    }
}
