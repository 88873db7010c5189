/*
 * Shows the field text followed by a fixed mask string, each in its own span style, without
 * changing the stored value. filter builds the styled display text and pairs it with
 * CustomOffsetMapper. Because the mask is only appended, that mapper can keep the cursor inside
 * the typed part. equals and hashCode let Compose tell whether a new instance really differs.
 */
package io.drarino.common.compose.helpers

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

class CustomVisualTransformation(
    val textStyle: SpanStyle,
    val maskStyle: SpanStyle,
    val mask: String
) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        return TransformedText(
            buildAnnotatedString {
                pushStyle(textStyle)
                append(text)
                pop()

                pushStyle(maskStyle)
                append(mask)
                pop()
            },
            CustomOffsetMapper(text.text)
        )
    }

    /**
     * Mask and both styles are compared, so instances that differ only in their styles are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomVisualTransformation) return false
        if (mask != other.mask) return false
        if (textStyle != other.textStyle) return false
        if (maskStyle != other.maskStyle) return false
        return true
    }

    /**
     * Hashes only the mask, which stays consistent with equals because equal instances always
     * share a mask.
     */
    override fun hashCode(): Int {
        return mask.hashCode()
    }
}
