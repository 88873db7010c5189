/*
 * Clamps cursor offsets to the raw text length in both directions, since the displayed text only
 * adds a suffix.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.input.OffsetMapping
import kotlin.math.min

internal class MoneyOffsetMapper(val text: String) : OffsetMapping {
    override fun originalToTransformed(offset: Int): Int = min(offset, text.length)
    override fun transformedToOriginal(offset: Int): Int = min(offset, text.length)
}
