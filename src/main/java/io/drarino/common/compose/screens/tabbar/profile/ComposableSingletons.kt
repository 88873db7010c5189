/*
 * Holds one reusable composable lambda that emits a horizontal spacer inside a lazy list. Because
 * it lives in nested objects, every use shares the same lambda instance.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.drarino.common.compose.constants.ConstantsOffsets

internal object ComposableSingletons {
    internal object ProfileBalanceContentKt {
        // Horizontal spacer used as a side offset item in the balance list
        internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
            Spacer(Modifier.width(ConstantsOffsets.PROFILE_SIDE_OFFSET))
        }
    }
}
