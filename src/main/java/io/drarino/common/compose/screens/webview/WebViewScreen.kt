/*
 * Hosts a JavaScript-enabled Android WebView inside a Compose screen, with a header that can go
 * back, a thin progress bar, and child screens drawn on top. ChromeClient pushes load progress
 * into the observable progress state, which redraws the bar. ViewClient checks each navigation and
 * sends phone links, allow-listed prefixes, non-http schemes and URLs containing a WebViewActions
 * marker to the shared Model instead of loading them. The created WebView is kept in webViewX so
 * canBeClosed can walk back through its history before the screen closes.
 */
package io.drarino.common.compose.screens.webview

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserSettingsDefaults

class WebViewScreen(
    val url: String,
    private val title: String = "",
    private val registered: (() -> Unit)? = null
) : ScreenInterface() {

    override val statusBarDarkContentEnabled: Boolean = false
    override val tag: ScreenTag = ScreenTag.WEBVIEW
    /**
     * Observable state written from ChromeClient. Changing it recomposes the loading bar, and the
     * values 0 and 100 hide it.
     */
    private var progress: Int by mutableStateOf(0)
    /**
     * Set in the AndroidView factory and null until the view exists, so canBeClosed treats that
     * case as closable.
     */
    private var webViewX: WebView? = null

    override val content: @Composable () -> Unit = {
        val softwareKeyboardController = LocalSoftwareKeyboardController.current
        softwareKeyboardController?.hide()
        val context = LocalContext.current

        NavigationBlueContent(
            title = title,
            content = {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // The factory runs only when the view is first created, so the clients,
                    // settings and first loadUrl are applied once rather than on every
                    // recomposition.
                    AndroidView(
                        modifier = Modifier
                            .statusBarsPadding()
                            .navigationBarsPadding()
                            .imePadding()
                            .padding(top = 0.dp)
                            .fillMaxSize(),
                        factory = {
                            WebView(context).also { wv ->
                                wv.webViewClient = ViewClient().apply {
                                    startReport = { Model.shared.shareAction?.invoke(it) }
                                    startIntent = { context.startActivity(it) }
                                    // The qualified this is needed because the ViewClient property
                                    // of the same name would otherwise shadow the constructor
                                    // callback.
                                    registered = { this@WebViewScreen.registered?.invoke() }
                                }
                                wv.webChromeClient = ChromeClient().apply {
                                    // Runs on each progress report, so the bar grows as the page
                                    // loads.
                                    updateProgress = {
                                        progress = it
                                    }
                                }
                                wv.layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // Set before loadUrl so the first page already runs its scripts.
                                wv.settings.javaScriptEnabled = true
                                wv.loadUrl(url)
                                webViewX = wv
                            }
                        })
                    // Thin loading bar along the top edge while the page loads
                    if (progress in 1..99) {
                        // Width is a share of the box's maximum width, so progress 40 in a 360dp
                        // wide box gives a 144dp bar.
                        Box(
                            modifier = Modifier
                                .align(alignment = Alignment.TopStart)
                                .height(1.dp)
                                .width(this@BoxWithConstraints.maxWidth * (progress / 100f))
                                .background(color = ConstantsColors.LIFTED_BLUE)
                        )
                    }
                }
            },
            onBack = { Model.shared.router.onBack() })

        childList.forEach { screen ->
            ScreenContent(screen)
        }
    }

    // Steps back through the web view history before letting the screen close
    override fun canBeClosed(): Boolean {
        // Returning false after goBack consumes the back press inside the page history. With no
        // history, or with no WebView yet, it returns true and the screen may close.
        return webViewX?.let { webView ->
            if (webView.canGoBack()) {
                webView.goBack()
                false
            } else true
        } ?: true
    }

    override val params: Map<String, String>
        get() = mapOf("url" to url)

    /**
     * Passes the 0 to 100 load progress to a callback that the screen assigns.
     */
    private class ChromeClient : WebChromeClient() {
        var updateProgress: ((Int) -> Unit)? = null

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            updateProgress?.invoke(newProgress)
        }
    }

    /**
     * Decides which navigations leave the WebView. Returning true from either override tells the
     * WebView not to load the URL itself.
     */
    private class ViewClient : WebViewClient() {

        var startReport: ((String) -> Unit)? = null
        var startIntent: ((Intent) -> Unit)? = null
        var registered: (() -> Unit)? = null

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            // Both overloads go through onUrlLoading, so the old and new callback paths share one
            // set of rules.
            return onUrlLoading(view, request.url.toString())
        }

        @Deprecated(message = "Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return onUrlLoading(view, url)
        }

        /**
         * Checks run in a fixed order and the first match wins: phone prefix, allow-listed prefix,
         * non-http scheme, then action markers. Null or empty URLs skip every check and return
         * false, so they load normally.
         */
        private fun onUrlLoading(view: WebView?, url: String?): Boolean {
            if (!url.isNullOrEmpty()) {
                val userSettings: UserSettings = Model.shared.preferences.userSettings.value
                val defaults: UserSettingsDefaults? = userSettings.defaults
                // When defaults are missing the list is empty and no URL counts as an app link.
                val appLinkWhitelist: List<String> = defaults?.appLinkAllowedPrefixes ?: listOf()
                val lowercaseUrl: String = url.lowercase()
                // Both the URL and each prefix are lowercased, so a prefix ABC/ matches abc/page.
                val shouldStartAppView: Boolean =
                    appLinkWhitelist.any { lowercaseUrl.startsWith(it.lowercase()) }

                if (lowercaseUrl.startsWith("tel")) {
                    // Only the first "tel:" is removed, so "tel:555" becomes "555". The number
                    // comes from the lowercased string.
                    val number = lowercaseUrl.replaceFirst("tel:", "")
                    Model.shared.dialAction?.invoke(number)
                    view?.stopLoading()
                    return true
                }

                if (shouldStartAppView) {
                    Model.shared.router.openExternalLink(url)
                    view?.stopLoading()
                    return true
                }

                // Since https also starts with http, only other schemes get here. They are handed
                // to openAction as an ACTION_VIEW intent.
                if (!lowercaseUrl.startsWith("http")) {
                    val intent: Intent =
                        Intent().apply {
                            action = Intent.ACTION_VIEW
                            data = Uri.parse(url)
                        }

                    Model.shared.openAction?.invoke(intent)
                    view?.stopLoading()
                    return true
                }

                // Markers are matched as substrings in enum declaration order. The return inside
                // the loop means only the first matching action is handled.
                WebViewActions.values().forEach { action ->
                    if (url.contains(action.string)) {
                        when (action) {
                            WebViewActions.SHARE_REPORT,
                            WebViewActions.MAIL_REPORT -> startReport?.invoke(url)
                            WebViewActions.OPEN_MAP -> {
                                // Pops to the root first and then switches the tab, and the tab
                                // switch happens only if the root is a TabBarScreen.
                                Model.shared.router.screenPopToRoot()
                                (Model.shared.router.rootScreen as? TabBarScreen)?.updateTag(ScreenTag.REFUEL)
                            }
                            WebViewActions.OPEN_BUY -> {
                                Model.shared.router.screenPopToRoot()
                                (Model.shared.router.rootScreen as? TabBarScreen)?.updateTag(ScreenTag.PRODUCTS)
                            }
                            WebViewActions.REGISTERED -> {
                                // Notifies the screen's callback but returns false, so the WebView
                                // still loads the page.
                                registered?.invoke()
                                return false
                            }
                            else -> {}
                        }
                        // Every other matched action, including ones with no branch, stops loading
                        // and cancels the navigation.
                        view?.stopLoading()
                        return true
                    }
                }
            }
            // URLs matching no rule load inside the WebView.
            return false
        }
    }
}
