/*
 * Holds user settings defaults parsed from JSON as one immutable value: fuel amounts and limits,
 * time intervals, distances, counts, a map zoom level, ordering lists and banner lists, with
 * RefuelLimit and UserAvailableBanner as nested types.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonClass

/**
 * Moshi builds the adapter at compile time, and it honours constructor defaults. Every property is
 * nullable, so a key missing from the JSON gives null, except the five lists defaulting to
 * listOf(), which give an empty list. An explicit JSON null still gives null for those lists too,
 * so readers must handle null and empty alike.
 */
@JsonClass(generateAdapter = true)
data class UserSettingsDefaults(
    val defaultAcquiringSystem: String? = null,
    val fulltank: Double?,
    val fulltankMin: Double?,
    val fulltankMax: Double?,
    val fueltype: String?,
    val fuelingLimits: RefuelLimit?,
    val showPinForInactiveTimeSeconds: Int?,
    val promptFuelgunTillSuccessfulFuelingsCount: Int?,
    val maxDistanceMetersToStationWithoutPrompt: Int?,
    val maxDistanceToOpenStationOnStart: Int?,
    val locationId: String?,
    val showForcedFuelgunRefuelStatusSeconds: Int?,
    val sortOrderLocationIds: List<String>? = listOf(),
    val requestLocationPermissionsDelaySeconds: Int?,
    val productsUpdateRoutineIntervalSeconds: Int?,
    val productsTabUpdateDebounceSeconds: Int?,
    val stationsUpdateRoutineIntervalSeconds: Int?,
    val stationsTabUpdateDebounceSeconds: Int?,
    val stationPingIntervalSeconds: Int?,
    val stationNotRespondingTimeoutSeconds: Int?,
    val localizationUpdateRoutineIntervalSeconds: Int?,
    val unavailableServiceAutoRetryIntervalSeconds: Int?,
    val unavailableServiceSimulateRetrySeconds: Int?,
    val sortOrderFuelTypes: List<String>? = listOf(),
    val fuelingCreatedTimeoutSeconds: Int?,
    val fuelingFillingTimeoutSeconds: Int?,
    val fuelingStartedTimeoutSecondsPerLiter: Int?,
    val fuelingLitersPerMinute: Int?,
    val shortcutMaxDistanceMeters: Int?,
    val shortcutMaxCount: Int?,
    val mapLocationZoomLevel: Double?,
    val appLinkAllowedPrefixes: List<String>? = listOf(),
    val availableBanners: List<UserAvailableBanner>? = listOf(),
    val mapBanners: List<UserAvailableBanner>? = listOf(),
    val clearPurchasedProductsIntervalMinutes: Int?,
    val acquiringErrorCodes: List<String>? = null,
)
