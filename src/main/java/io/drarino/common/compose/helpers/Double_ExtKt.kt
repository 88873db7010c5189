/*
 * Rounds to two decimals through hundredths: 1.256 becomes 1.26.
 */
package io.drarino.common.compose.helpers

import kotlin.math.roundToInt

fun Double.roundedByDefault() = (this * 100).roundToInt().toDouble() / 100
