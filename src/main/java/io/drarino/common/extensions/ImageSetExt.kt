/*
 * Picks an image URL from a map whose keys are width labels.
 */
package io.drarino.common.extensions

import java.util.Locale
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * Возвращает оптимальную ссылку на изображение.
 * Находит строку с наиболее подходящим размером и возвращает ее.
 */
fun Map<String, String>.autoSelectImageString(width: Double): String {
    var output = ""
    val windowIntValue = width.roundToInt()
    var windowSmallestValueDiff = Int.MAX_VALUE
    // Only keys that start with "w" in any case are considered, and the digits taken from such a
    // key give its width; keys without digits are skipped. Example: for width 250 with w100 then
    // w300, w100 is kept first at diff -150, then w300 replaces it at diff 50.
    this.filterKeys { it.lowercase(Locale.getDefault()).startsWith("w") }.forEach { entry ->
        entry.key.filter { it.isDigit() }.toIntOrNull()?.apply {
            if (windowIntValue == this) {
                return this@autoSelectImageString[entry.key]!!
            }
            val diff = this - windowIntValue
            if ((windowSmallestValueDiff < 0 && width > windowIntValue) || windowSmallestValueDiff.absoluteValue > diff.absoluteValue) {
                output = entry.value
                windowSmallestValueDiff = diff
            }
        }
    }
    // Returns "" for an empty map or when no key qualifies.
    return output
}
