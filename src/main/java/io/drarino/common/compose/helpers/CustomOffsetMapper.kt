/*
 * Clamps cursor offsets to the raw text length, which keeps the cursor out of the appended mask
 * suffix.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.input.OffsetMapping
import kotlin.math.min

internal class CustomOffsetMapper(val text: String) : OffsetMapping {
    override fun originalToTransformed(offset: Int): Int = min(offset, text.length)
    override fun transformedToOriginal(offset: Int): Int = min(offset, text.length)
}
