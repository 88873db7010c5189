/*
 * Builds the card-bindings screen as a full-size white lazy list: a header, then either an
 * empty-state item or one row with a divider per model, then a footer. The screen supplies the
 * models and is also passed to the empty and footer items.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardBindings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class CardBindingsContent(
    private val screen: CardBindingsScreen
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        LazyColumn(
            modifier = Modifier.fillMaxSize().background(Color.White),
        ) {
            item { cardBindingsHeader() }
            when {
                // With no models, the empty-state item takes the place of the rows, so the header
                // and footer still show.
                screen.models.isEmpty() -> item { cardBindingsEmptyContent(screen) }
                else -> {
                    items(screen.models) { model ->
                        CardBindingsItemContent(model = model, remember(model) { cardBindingsItemAction(model) })
                        Divider(
                            modifier = Modifier.padding(horizontal = 15.dp),
                            color = Color.Black.copy(alpha = 0.1f),
                            thickness = 1.dp,
                            startIndent = 0.dp,
                        )
                    }
                }
            }
            item { cardBindingsFooter(screen) }
        }
    }
}
