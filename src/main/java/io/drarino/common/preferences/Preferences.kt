/*
 * Keeps the app's settings, session data and caches in one private SharedPreferences file, with
 * each key wrapped by a typed helper for strings, booleans, ints or Moshi-serialized JSON. All
 * helpers share one config. The JSON helpers used here are read through value and watched through
 * observable. Plain vars and Rx relays hold state only for the lifetime of this instance. Derived
 * getters read server-supplied userSettings at call time and fall back to literals when a field is
 * null. Region locking joins fuel storage, the map fuel list and the current location id, either
 * live or as a one-off read.
 */
package io.drarino.common.preferences

import android.content.Context
import com.jakewharton.rxrelay3.BehaviorRelay
import com.squareup.moshi.Moshi
import dev.zacsweers.moshix.sealed.reflect.MoshiSealedJsonAdapterFactory
import io.drarino.common.compose.screens.tabbar.refuel.stationCache.StationCacheState
import io.drarino.common.network.entities.FuelingStoredNullable
import io.drarino.common.network.entities.GasStationSearches
import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.RefuelLimit
import io.drarino.common.network.entities.ShoppingOrderList
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFeedbackGet
import io.drarino.common.network.entities.UserFeedbackPut
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserFuelTypes
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserLocation
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserSettingsRefuelPreset
import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.preferences.helpers.PreferencesBoolean
import io.drarino.common.preferences.helpers.PreferencesConfig
import io.drarino.common.preferences.helpers.PreferencesInt
import io.drarino.common.preferences.helpers.PreferencesJson
import io.drarino.common.preferences.helpers.PreferencesList
import io.drarino.common.preferences.helpers.PreferencesMap
import io.drarino.common.preferences.helpers.PreferencesString
import io.reactivex.rxjava3.core.Observable
import java.util.UUID

class Preferences(context: Context) {
    /**
     * Every helper below writes to this single file through this Moshi instance. The sealed-class
     * adapter factory lets sealed hierarchies among the stored types round-trip. Renaming the file
     * would strand everything saved under the old name.
     */
    private val config = PreferencesConfig(
        moshi = Moshi.Builder()
            .add(MoshiSealedJsonAdapterFactory())
            .build(),
        preferences = context.getSharedPreferences(
            "turbo_preferences_v1",
            Context.MODE_PRIVATE
        )
    )

    /**
     * The fallback UUID is generated whenever this class is constructed, not once per install.
     */
    val identity = PreferencesString(config, "identity", UUID.randomUUID().toString())
    val isCoffeeInfoRequired = PreferencesBoolean(config, "isCoffeeInfoRequired", true)
    val isCoffeeOnboardingRequired = PreferencesBoolean(config, "isCoffeeOnboardingRequired", true)
    val isFirstLaunch = PreferencesBoolean(config, "isFirstLaunch", true)
    val isMapDigitalPromoVisible = PreferencesBoolean(config, "isMapDigitalPromoVisible", true)
    val emergency = PreferencesBoolean(config, "emergency", false)
    val locations = PreferencesJson<Locations>(config, "locations", Locations())
    val settings = PreferencesJson<GasStationSettings>(config, "settings", GasStationSettings())

    /**
     * Not backed by storage, so these start empty on each new instance.
     */
    var feedback = UserFeedbackGet()
    var feedbackResult = UserFeedbackPut()

    val userId = PreferencesString(config, "userId", "")
    val userToken = PreferencesString(config, "userToken", "")
    /**
     * The stored key ends in V2 while the property does not, so values saved under any other key
     * are never read here.
     */
    val userPin = PreferencesString(config, "userPinV2", "")
    val userFuelType = PreferencesString(config, "userFuelType", "ai-95")
    val userSettings = PreferencesJson<UserSettings>(config, "userSettings", UserSettings())
    val userAcceptances = PreferencesJson<UserAcceptances>(config, "userAcceptances", UserAcceptances())
    val userCardBindings = PreferencesJson<UserCardBindings>(config, "userCardBindings", UserCardBindings())
    val userIdentities = PreferencesJson<UserIdentities>(config, "userIdentities", UserIdentities())
    val userFuelTypes = PreferencesJson<UserFuelTypes>(config, "userFuelTypes", UserFuelTypes())

    val userFuelStorage = PreferencesJson<UserFuelStorage>(config, "userFuelStorage", UserFuelStorage())
    val userFuelGroups = PreferencesJson<UserFuelGroups>(config, "userFuelGroups", UserFuelGroups())

    val userLocation = PreferencesJson<UserLocation>(config, "userLocation", UserLocation())
    val userLocationTime = PreferencesString(config, "userLocationTime", "")

    val userVouchers = PreferencesJson<UserVoucherList>(config, "userVouchers", UserVoucherList())
    val userSuccessfulRefuels = PreferencesInt(config, "userSuccessfulRefuels", 0)
    val userMagnitCard = PreferencesString(config, "userMagnitCard", "")

    /**
     * All three presets fall back to fullTank(), so until something is stored, the balance and
     * money presets read the same as the full-tank one.
     */
    val refuelPresetFulltank = PreferencesJson<UserSettingsRefuelPreset>(config, "refuelPresetFulltank", UserSettingsRefuelPreset.fullTank())
    val refuelPresetForBalance = PreferencesJson<UserSettingsRefuelPreset>(config, "refuelPresetForBalance", UserSettingsRefuelPreset.fullTank())
    val refuelPresetForMoney = PreferencesJson<UserSettingsRefuelPreset>(config, "refuelPresetForMoney", UserSettingsRefuelPreset.fullTank())

    val refuelSession = PreferencesJson<FuelingStoredNullable>(config, "refuelSession", FuelingStoredNullable())
    val coffeeOrderId = PreferencesString(config, "coffeeOrderId", "")
    val coffeeIdProcessing = PreferencesString(config, "coffeeIdProcessing", "")
    val coffeeOrdersCompleted = PreferencesJson<ShoppingOrderList>(config, "coffeeOrdersCompleted", ShoppingOrderList())

    val mapFuelLists = PreferencesJson<PreferencesList>(config, "mapFuelLists", PreferencesList(listOf(
        "ai-95",
        "ai-95+",
    )))
    val mapFuelTypes = PreferencesJson<PreferencesList>(config, "mapFuelTypes", PreferencesList())

    /**
     * Until a state is saved, readers see LOADING.
     */
    val cacheState = PreferencesJson<StationCacheState>(config, "cacheState", StationCacheState.LOADING)
    val cacheForStations = PreferencesJson<GasStationSearches>(config, "cacheForStations", GasStationSearches())
    val cacheForTextLocalizations = PreferencesJson<PreferencesMap>(config, "cacheForTextLocalizations", PreferencesMap())
    val cacheForFuelLocalizations = PreferencesJson<PreferencesMap>(config, "cacheForFuelLocalizations", PreferencesMap())

    /**
     * Like the fields after it, this is in-memory only and resets to its initializer on each
     * construction.
     */
    var pinTimer = 0L
    var pushURL: String? = null

    var isAppStarted = false
    var isNY2024 = false
    var isVPNPresented = false
    var isSurveyRequired = true

    /**
     * BehaviorRelay replays its latest value to each new subscriber, so subscribers get false or
     * 0.0 at once until something is accepted.
     */
    val updateTransactions = BehaviorRelay.createDefault(false)
    val updateAvailable = BehaviorRelay.createDefault(false)
    val availableFuel = BehaviorRelay.createDefault(0.0)
    var stationStorage: UserFuelStorage? = null

    /**
     * Each default getter re-reads userSettings.value on every access, so newly stored settings
     * take effect without a restart. With defaults null, defaultTankMin gives 20.0 and
     * defaultTankMax gives 100.0.
     */
    val defaultAcquiringSystem
        get() = userSettings.value.defaults?.defaultAcquiringSystem ?: "sberbank"
    val defaultTankMin
        get() = userSettings.value.defaults?.fulltankMin ?: 20.0
    val defaultTankMax
        get() = userSettings.value.defaults?.fulltankMax ?: 100.0
    val defaultFuelType
        get() = userSettings.value.defaults?.fueltype ?: "ai-95"
    /**
     * The fallback is a new RefuelLimit built from three literals on each access whenever the
     * server omits fuelingLimits.
     */
    val defaultFuelingLimits
        get() = userSettings.value.defaults?.fuelingLimits ?: RefuelLimit(
            10.0,
            150.0,
            30.0
        )
    val defaultShowPinForInactiveTimeSeconds
        get() = userSettings.value.defaults?.showPinForInactiveTimeSeconds ?: 300
    val defaultStationWarningDistance
        get() = userSettings.value.defaults?.maxDistanceMetersToStationWithoutPrompt ?: 40
    val defaultLocationId
        get() = userSettings.value.defaults?.locationId ?: "msk_mo"
    /**
     * Unlike its neighbours, this reads the refuel section rather than defaults.
     */
    val defaultRefuelExtraHoldAmount
        get() = userSettings.value.refuel?.extraHoldAmount ?: 0.0

    // CONFIGS
    val defaultProductsUpdateRoutineIntervalSeconds
        get() = userSettings.value.defaults?.productsUpdateRoutineIntervalSeconds ?: 60
    val defaultStationsUpdateRoutineIntervalSeconds
        get() = userSettings.value.defaults?.stationsUpdateRoutineIntervalSeconds ?: 60
    /**
     * Falls back to a one-second interval when the server sends none.
     */
    val defaultStationPingIntervalSeconds
        get() = userSettings.value.defaults?.stationPingIntervalSeconds ?: 1
    val defaultLocalizationUpdateRoutineIntervalSeconds
        get() = userSettings.value.defaults?.localizationUpdateRoutineIntervalSeconds ?: 300
    val defaultUnavailableServiceAutoRetryIntervalSeconds
        get() = userSettings.value.defaults?.unavailableServiceAutoRetryIntervalSeconds ?: 30
    val defaultFuelingLitersPerMinute
        get() = userSettings.value.defaults?.fuelingLitersPerMinute ?: 29
    val defaultClearPurchasedProductsIntervalMinutes
        get() = userSettings.value.defaults?.clearPurchasedProductsIntervalMinutes ?: 15
    /**
     * A server-supplied list replaces this whole fallback list rather than merging with it.
     */
    val defaultAcquiringErrorCodes
        get() = userSettings.value.defaults?.acquiringErrorCodes
            ?: listOf("insufficient-funds","excds-wdrwl-limt","invalid-transaction","expired-card","count-exceeded-for-hour",
                "card-declined","card-declined-restriction","data-input-error","no-attempts-left","bank-refusal")

    /**
     * A fixed priority order, rebuilt as a new list on every access.
     */
    val sortedFuelTypes: List<String>
        get() = listOf("ai-95", "ai-92", "diesel", "ai-98", "ai-100", "propane", "methane")
    /**
     * Flattens the values of userFuelTypes' map into one list, ordering the groups by where their
     * key sits in sortedFuelTypes. Keys not in that list get index -1, so they come first, in name
     * order. For keys diesel, ai-92 and lpg, the order is lpg (-1), ai-92 (1), diesel (2).
     */
    val sortedFuelTypesExt: List<String>
        get() {
            // A fresh list on each access, so callers may change it without affecting later reads.
            val out = mutableListOf<String>()
            // unlisted types share index -1, so ties fall back to name order to keep every key
            userFuelTypes.value.map.toSortedMap { t, t2 -> sortedFuelTypes.indexOf(t).compareTo(sortedFuelTypes.indexOf(t2)).takeIf { it != 0 } ?: t.compareTo(t2) }
                .forEach { (_, groups) -> out.addAll(groups) }
            // Empty when the stored map is empty.
            return out
        }

    /**
     * Emits on every userSettings emission. The fallback calls defaultLocationId, which reads
     * userSettings.value at that moment rather than the emitted item.
     */
    val locationIdObservable: Observable<String>
        get() = userSettings.observable.map { it.preferences?.locationId ?: defaultLocationId }
    val locationIdValue: String
        get() = userSettings.value.preferences?.locationId ?: defaultLocationId

    /**
     * combineLatest emits only after all four sources have emitted. It then re-evaluates on any
     * change. The first source is just(false), so isForced is always false, and the result needs
     * FUEL_LIST_STORAGE in the map list. With an item for msk_mo holding 5.0 liters, current
     * location msk_mo and that entry present, it emits true. Null totalLiters counts as 0.0 and
     * never locks.
     */
    val regionLockedObservable: Observable<Boolean>
        get() = Observable.combineLatest(Observable.just(false), userFuelStorage.observable.map { it.embedded?.fuelStorageItems ?: emptyList() }, mapFuelLists.observable.map { it.list }, locationIdObservable) { isForced, items, list, locationId ->
            items.any { it.locationId == locationId && (it.totalLiters ?: 0.0) > 0.0 } && (isForced || list.contains("FUEL_LIST_STORAGE"))
        }
    /**
     * This applies the same rule as a single synchronous read. The elvis operator binds tighter
     * than ==, so each item is compared with the resolved location id before && is applied. With
     * no storage items, orEmpty makes any() false.
     */
    val regionLockedValue: Boolean
        get() = userFuelStorage.value.embedded?.fuelStorageItems.orEmpty().any { it.locationId == userSettings.value.preferences?.locationId ?: defaultLocationId && (it.totalLiters ?: 0.0) > 0.0 } && mapFuelLists.value.list.contains("FUEL_LIST_STORAGE")
}
