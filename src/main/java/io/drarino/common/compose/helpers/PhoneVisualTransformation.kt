/*
 * Formats raw digits into a phone mask for display, where maskNumber marks the digit slots and
 * other mask characters are inserted as literals. filter caps the input at the slot count and
 * places literals between the digits. It stops after the last digit, so later literals appear only
 * once more digits arrive. PhoneOffsetMapper, built from the same mask, maps cursor offsets.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class PhoneVisualTransformation(
    val mask: String,
    val maskNumber: Char
) : VisualTransformation {
    /**
     * Number of digit slots; longer input is cut to this length.
     */
    private val maxLength: Int = mask.count { it == maskNumber }

    override fun filter(text: AnnotatedString): TransformedText {
        val filteredDigits = if (text.length > maxLength) text.take(maxLength) else text

        val filteredDigitsIterator = filteredDigits.iterator()
        var maskIndex = 0
        var digitIndex = 0
        val annotatedString = buildAnnotatedString {
            // Empty input shows nothing, not even the leading literals.
            if (filteredDigits.isEmpty()) return@buildAnnotatedString

            while (digitIndex < filteredDigits.length && maskIndex < mask.length) {
                // Emit mask literals up to the next digit slot
                if (mask[maskIndex] != maskNumber) {
                    // With mask "(##) ##" and input "123", this step adds "(" and then ") ",
                    // giving "(12) 3".
                    val nextSlotIndex = mask.indexOf(maskNumber, maskIndex)
                    append(mask.substring(maskIndex, nextSlotIndex))
                    maskIndex = nextSlotIndex
                }
                append(filteredDigitsIterator.nextChar())
                digitIndex++
                maskIndex++
            }
        }

        return TransformedText(annotatedString, PhoneOffsetMapper(mask, maskNumber))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhoneVisualTransformation) return false
        if (mask != other.mask) return false
        if (maskNumber != other.maskNumber) return false
        return true
    }

    override fun hashCode(): Int {
        return mask.hashCode()
    }
}
