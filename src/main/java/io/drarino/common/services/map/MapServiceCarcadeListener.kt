/*
 * Builds a MapKit tap listener that opens the Carcade promo page in a WebViewScreen, pushed onto
 * the shared router.
 */
package io.drarino.common.services.map

import com.yandex.mapkit.map.MapObjectTapListener
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

internal object MapServiceCarcadeListener : () -> MapObjectTapListener {
    override fun invoke() = MapObjectTapListener { _, _ ->
        val localizationService = Model.shared.localizationService
        // The URL and header are looked up when the tap happens, not when the listener is built.
        val text = localizationService.localizeTextKey("carcade_promoBig_buttonUrl")
        val title = localizationService.localizeTextKey("carcade_promoWeb_header")
        Model.shared.router.screenPush(WebViewScreen(text, title))
        // Returning true reports the tap as handled to MapKit.
        true
    }
}
