/*
 * Holds one shared spacing constant of 25 dp.
 */
package io.drarino.common.compose.constants

import androidx.compose.ui.unit.dp

object ConstantsOffsets {

    val PROFILE_SIDE_OFFSET = 25.dp
}
