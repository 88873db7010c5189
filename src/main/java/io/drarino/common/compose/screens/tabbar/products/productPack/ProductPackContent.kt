/*
 * Builds the product pack screen inside NavigationBlueContent from the model's title, with the
 * back and no-op handlers as callbacks. The body measures the available width and passes it, with
 * a height state that starts at zero dp, to productPackBoxContent.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent

@Composable
fun ProductPackContent(
    model: ProductPackModel,
) {
    NavigationBlueContent(
        model.titleText,
        true,
        !model.purchaseIsInProgress,
        false,
        false,
        {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Width in dp as a plain Float.
                val maxWidth = maxWidth.value
                // Remembered so that a height set later survives recomposition instead of
                // resetting to zero.
                val maxHeight = remember { mutableStateOf(0.0f.dp) }

                productPackBoxContent(
                    model = model,
                    maxWidth = maxWidth,
                    maxHeight = maxHeight,
                )
            }
        },
        ProductPackBackHandler,
        ProductPackNoOpHandler,
    )
}
