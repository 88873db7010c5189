/*
 * Builds the data for an address action menu: the address, a copy entry, and launch entries for
 * Yandex Maps, Yandex Navigator and Google Maps. The create factory reads localized labels,
 * package names and URI format strings from the shared model and fills the formats with
 * coordinates. It then returns an AddressModelImpl whose validate has already run, so the
 * availability flags are set. The caller supplies the copy and open callbacks.
 */
package io.drarino.common.compose.screens.address

import android.annotation.SuppressLint
import android.location.Location
import io.drarino.common.model.Model

interface AddressModel {
    val address: String
    val copyText: String
    val onCopyText: () -> Unit
    val onOpenUri: (String, String) -> Unit

    val yandexMapsIsAvailable: Boolean
    val yandexMapsText: String
    val yandexMapsUri: String
    val yandexMapsPackage: String

    val yandexNavigatorIsAvailable: Boolean
    val yandexNavigatorText: String
    val yandexNavigatorUri: String
    val yandexNavigatorPackage: String

    val googleMapsIsAvailable: Boolean
    val googleMapsText: String
    val googleMapsUri: String
    val googleMapsPackage: String

    fun validate()

    companion object {
        // Lint cannot check these format strings because they come from localization keys at
        // runtime, so the format string check is suppressed here.
        @SuppressLint("StringFormatInvalid")
        fun create(
            location: Location,
            address: String,
            onCopyText: () -> Unit,
            onOpenUri: (String, String) -> Unit
        ): AddressModel {
            val localizationService = Model.shared.localizationService
            // The last known location from the location service becomes the route start for Yandex
            // Maps. Double.toString gives a dot decimal whatever the locale, so 55.75 stays 55.75.
            val currentLocation = Model.shared.locationService.locationLast.value
            val currentLat = currentLocation.latitude.toString()
            val currentLon = currentLocation.longitude.toString()
            val lat = location.latitude.toString()
            val lon = location.longitude.toString()

            val copyText = localizationService.localizeTextKey("navigate_menu_copy_address")
            val yandexMapsText = localizationService.localizeTextKey("mapsApps_yandexMaps")
            val yandexMapsPackage = localizationService.localizeTextKey("navigate_menu_yandex_maps_package")
            val yandexMapsIntent = localizationService.localizeTextKey("navigate_menu_yandex_maps_intent")
            // A single argument joins start and destination with a tilde, for example
            // 55.75,37.61~55.8,37.5.
            val yandexMapsUri = String.format(yandexMapsIntent, "$currentLat,$currentLon~$lat,$lon")

            val yandexNavigatorText = localizationService.localizeTextKey("mapsApps_yandexNav")
            val yandexNavigatorPackage = localizationService.localizeTextKey("navigate_menu_yandex_navigator_package")
            val yandexNavigatorIntent = localizationService.localizeTextKey("navigate_menu_yandex_navigator_intent")
            // Only the destination is passed, as two separate arguments.
            val yandexNavigatorUri = String.format(yandexNavigatorIntent, lat, lon)

            val googleMapsText = localizationService.localizeTextKey("mapsApps_googleMaps")
            val googleMapsPackage = localizationService.localizeTextKey("navigate_menu_google_maps_package")
            val googleMapsIntent = localizationService.localizeTextKey("navigate_menu_google_maps_intent")
            // Passes the destination pair and the literal d as two arguments.
            val googleMapsUri = String.format(googleMapsIntent, "$lat,$lon", "d")

            // validate runs before the model is returned, so callers receive it with the flags
            // already set.
            return AddressModelImpl(
                address = address,
                copyText = copyText,
                yandexMapsText = yandexMapsText,
                yandexMapsUri = yandexMapsUri,
                yandexMapsPackage = yandexMapsPackage,
                yandexNavigatorText = yandexNavigatorText,
                yandexNavigatorUri = yandexNavigatorUri,
                yandexNavigatorPackage = yandexNavigatorPackage,
                googleMapsText = googleMapsText,
                googleMapsUri = googleMapsUri,
                googleMapsPackage = googleMapsPackage,
                onCopyText = onCopyText,
                onOpenUri = onOpenUri
            ).apply { validate() }
        }
    }
}
