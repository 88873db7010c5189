/*
 * Renders the acquirer's card page in a full-screen white column padded clear of the status and
 * navigation bars. A 54dp top bar shows the close icon, the header image loaded from a URL and the
 * secure icon, each only when its input is set. The rest of the height goes to a box that shows
 * the error text or else the web view, and then draws a white spinner overlay on top when
 * isProcessing is true. The caller owns all of the state: it passes the flags, the URL and the
 * WebViewClient that handles the page's navigation.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardAdd

import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

/**
 * The acquirer's card form: a bar with close, the bank's header image and the secure mark, and
 * below it the form page in a web view. A spinner covers it while processing; an error replaces
 * it.
 */
@Composable
fun CardAddContent(
    header: String,
    closeResId: Int,
    secureResId: Int,
    isProcessing: Boolean,
    errorMessage: String,
    fromUrl: String,
    webViewClient: WebViewClient
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp)
        ) {
            // A resource id of 0 or less means no icon, since 0 is never a valid Android resource
            // id; tapping the close icon pops the router's back stack.
            if (closeResId > 0) {
                Image(
                    painter = painterResource(closeResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clickModified { Model.shared.router.onBack() }
                        .padding(horizontal = 16.dp)
                )
            }
            // A blank header skips AsyncImage entirely instead of starting a load; the image is
            // fitted to a 24dp height.
            if (header.isNotBlank()) {
                AsyncImage(
                    model = header,
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .height(24.dp),
                    contentScale = ContentScale.Fit
                )
            }
            if (secureResId > 0) {
                Image(
                    painter = painterResource(secureResId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(horizontal = 16.dp)
                )
            }
        }

        // weight(1f) gives this box all the height left below the 54dp bar.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) {
            // The error takes precedence: while errorMessage is not blank, the web view is not
            // composed at all, so its page state is dropped, and a fresh WebView loads fromUrl
            // again once the error clears.
            if (errorMessage.isNotBlank()) {
                Text(
                    text = errorMessage,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 20.dp),
                    color = ConstantsColors.TOMATO,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            } else if (fromUrl.isNotBlank()) {
                // The factory runs only when this AndroidView enters composition, and there is no
                // update block, so a new fromUrl or webViewClient passed on a later recomposition
                // does not reach an existing WebView.
                AndroidView(
                    modifier = Modifier.fillMaxSize(),
                    factory = { context ->
                        WebView(context).also { wv ->
                            wv.webViewClient = webViewClient
                            // MATCH_PARENT in both directions makes the WebView fill the full-size
                            // AndroidView it sits in.
                            wv.layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // JavaScript and DOM storage are off by default in a WebView; both are
                            // turned on before loadUrl, so the first load already runs with them.
                            wv.settings.javaScriptEnabled = true
                            wv.settings.domStorageEnabled = true
                            wv.loadUrl(fromUrl)
                        }
                    }
                )
            }

            // Drawn after the error or the web view in the same Box, so this opaque white layer
            // sits on top and hides them, with the spinner centred.
            if (isProcessing) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White)
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .size(24.dp),
                        strokeWidth = 2.dp,
                        color = ConstantsColors.LIFTED_BLUE
                    )
                }
            }
        }
    }
}
