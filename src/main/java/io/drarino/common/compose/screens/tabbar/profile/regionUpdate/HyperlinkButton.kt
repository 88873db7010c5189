package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

/**
 * Text in the given style that opens its hyperlink in the in-app web view when tapped.
 */
@Composable
internal fun HyperlinkButton(
    text: String,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    hyperlink: String
) {
    Text(
        text = text,
        style = textStyle,
        modifier = modifier.clickModified {
            Model.shared.router.screenPush(WebViewScreen(hyperlink))
        }
    )
}
