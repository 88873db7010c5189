/*
 * Maps cursor offsets between raw digits and a mask in which numberChar marks the digit slots.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.input.OffsetMapping

internal class PhoneOffsetMapper(
    val mask: String,
    val numberChar: Char
) : OffsetMapping {
    // Each mask literal before the cursor shifts the transformed position by one
    override fun originalToTransformed(offset: Int): Int {
        // With mask "(##) ##" and '#', offset 2 passes '(' and two slots, giving 3.
        var noneDigitChars = 0
        var i = 0
        while (i < offset + noneDigitChars) {
            if (mask[i++] != numberChar) noneDigitChars++
        }
        return offset + noneDigitChars
    }

    /**
     * Subtracts the literals in the mask prefix, so with "(##) ##" offset 3 gives 2.
     */
    override fun transformedToOriginal(offset: Int): Int {
        var noneDigitChars = 0
        mask.take(offset).forEach {
            if (it != numberChar) {
                noneDigitChars++
            }
        }

        return offset - noneDigitChars
    }
}
