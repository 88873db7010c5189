/*
 * Shows the typed text with a fixed mask string appended and leaves the stored value unchanged.
 * MoneyOffsetMapper keeps the cursor inside the typed part. Equality depends on the mask alone, so
 * Compose treats two instances with the same mask as the same transformation.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class MoneyVisualTransformation(val mask: String) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        return TransformedText(
            buildAnnotatedString {
                append(text)
                append(mask)
            },
            MoneyOffsetMapper(text.text)
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MoneyVisualTransformation) return false
        if (mask != other.mask) return false
        return true
    }

    override fun hashCode(): Int {
        return mask.hashCode()
    }
}
