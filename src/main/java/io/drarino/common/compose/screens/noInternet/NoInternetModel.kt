/*
 * Describes the no-internet screen: an icon and three texts fixed when create runs, resolved by
 * drawable name and text key through the shared model, plus a changeable loading flag.
 */
package io.drarino.common.compose.screens.noInternet

import io.drarino.common.model.Model

interface NoInternetModel {

    companion object {
        fun create(): NoInternetModel {
            val iconResId = Model.shared.resources.getDrawableResId("ic_fail_icon")
            val localizationService = Model.shared.localizationService
            return NoInternetModelImpl(
                iconResId = iconResId,
                titleText = localizationService.localizeTextKey("noInternet_title"),
                subtitleText = localizationService.localizeTextKey("noInternet_description"),
                buttonText = localizationService.localizeTextKey("noInternet_rertyButton")
            )
        }
    }

    val iconResId: Int
    val titleText: String
    val subtitleText: String
    val buttonText: String
    /**
     * Only mutable member; the implementation starts it false.
     */
    var isLoading: Boolean
}
