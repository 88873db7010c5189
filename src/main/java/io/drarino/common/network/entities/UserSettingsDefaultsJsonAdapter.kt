/*
 * Converts between JSON objects and UserSettingsDefaults values for Moshi, in both directions.
 * Reading walks the object key by key. Each name is matched against a fixed option table, and its
 * value goes to a per-type delegate adapter obtained once from the Moshi instance. Two bit masks
 * record which of the seven defaulted constructor parameters actually appeared. When all seven are
 * present the plain constructor builds the result; otherwise the Kotlin synthetic defaults
 * constructor is found by reflection and cached in a volatile field. Writing emits all thirty-six
 * keys in the option table's order through the same delegates.
 */
package io.drarino.common.network.entities

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Holds one delegate adapter per distinct property type rather than per property, so several keys
 * share one delegate. All delegates are resolved while this adapter is constructed, so a Moshi
 * instance that cannot supply one of them fails at construction rather than at the first read.
 */
class UserSettingsDefaultsJsonAdapter(moshi: Moshi) :
        JsonAdapter<UserSettingsDefaults>() {
    /**
     * Positions in this table are the contract with fromJson: selectName returns the position of a
     * matched key, 0 through 35, and each when branch and each mask bit is keyed to that position.
     * Inserting or reordering a name shifts every later index, so the branches, the bit constants
     * and the expected mask values must all move with it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("defaultAcquiringSystem",
        "fulltank", "fulltankMin", "fulltankMax", "fueltype", "fuelingLimits",
        "showPinForInactiveTimeSeconds", "promptFuelgunTillSuccessfulFuelingsCount",
        "maxDistanceMetersToStationWithoutPrompt", "maxDistanceToOpenStationOnStart", "locationId",
        "showForcedFuelgunRefuelStatusSeconds", "sortOrderLocationIds",
        "requestLocationPermissionsDelaySeconds", "productsUpdateRoutineIntervalSeconds",
        "productsTabUpdateDebounceSeconds", "stationsUpdateRoutineIntervalSeconds",
        "stationsTabUpdateDebounceSeconds", "stationPingIntervalSeconds",
        "stationNotRespondingTimeoutSeconds", "localizationUpdateRoutineIntervalSeconds",
        "unavailableServiceAutoRetryIntervalSeconds", "unavailableServiceSimulateRetrySeconds",
        "sortOrderFuelTypes", "fuelingCreatedTimeoutSeconds", "fuelingFillingTimeoutSeconds",
        "fuelingStartedTimeoutSecondsPerLiter", "fuelingLitersPerMinute",
        "shortcutMaxDistanceMeters", "shortcutMaxCount", "mapLocationZoomLevel",
        "appLinkAllowedPrefixes", "availableBanners", "mapBanners",
        "clearPurchasedProductsIntervalMinutes", "acquiringErrorCodes")

    /**
     * Shared by defaultAcquiringSystem, fueltype and locationId. The third argument is only a
     * label that Moshi uses when reporting a failed lookup.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "defaultAcquiringSystem")

    /**
     * Uses the boxed Double class so that JSON null can come back as null. Serves fulltank,
     * fulltankMin, fulltankMax and mapLocationZoomLevel.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double?> =
            moshi.adapter(Double::class.javaObjectType, emptySet(), "fulltank")

    /**
     * Serves only fuelingLimits; the nested object is converted by whatever adapter Moshi holds
     * for RefuelLimit.
     */
    private val nullableRefuelLimitAdapter: JsonAdapter<RefuelLimit?> =
            moshi.adapter(RefuelLimit::class.java, emptySet(), "fuelingLimits")

    /**
     * Boxed Int type, shared by all twenty-two integer-valued keys.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
            moshi.adapter(Int::class.javaObjectType, emptySet(),
        "showPinForInactiveTimeSeconds")

    /**
     * Built from a parameterized List<String> type, so each element goes through Moshi's String
     * handling. Serves sortOrderLocationIds, sortOrderFuelTypes, appLinkAllowedPrefixes and
     * acquiringErrorCodes, and all four of these have constructor defaults.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "sortOrderLocationIds")

    /**
     * Serves both availableBanners and mapBanners; each element is converted by the adapter Moshi
     * holds for UserAvailableBanner.
     */
    private val nullableListOfUserAvailableBannerAdapter:
    JsonAdapter<List<UserAvailableBanner>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
        UserAvailableBanner::class.java), emptySet(), "availableBanners")

    /**
     * Cache for the reflective defaults constructor, filled on the first read that lacks a
     * defaulted key. Volatile makes a value stored by one thread visible to others. Two threads
     * racing on the first lookup may each resolve it, and the later store replaces an equal
     * Constructor.
     */
    @Volatile
    private var constructorRef: Constructor<UserSettingsDefaults>? = null

    /**
     * Returns the fixed label GeneratedJsonAdapter(UserSettingsDefaults); 42 is only the initial
     * buffer capacity.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("UserSettingsDefaults").append(')') }

    /**
     * Reads one JSON object and either builds a UserSettingsDefaults or throws; neither return
     * path yields null. Exceptions from the reader or from any delegate, such as a value of the
     * wrong JSON type, propagate unchanged and leave the reader partway through the object.
     */
    override fun fromJson(reader: JsonReader): UserSettingsDefaults? {
        // Every property starts as null. A key that is absent from the JSON and has no constructor
        // default reaches the constructor as null.
        var defaultAcquiringSystem: String? = null
        var fulltank: Double? = null
        var fulltankMin: Double? = null
        var fulltankMax: Double? = null
        var fueltype: String? = null
        var fuelingLimits: RefuelLimit? = null
        var showPinForInactiveTimeSeconds: Int? = null
        var promptFuelgunTillSuccessfulFuelingsCount: Int? = null
        var maxDistanceMetersToStationWithoutPrompt: Int? = null
        var maxDistanceToOpenStationOnStart: Int? = null
        var locationId: String? = null
        var showForcedFuelgunRefuelStatusSeconds: Int? = null
        var sortOrderLocationIds: List<String>? = null
        var requestLocationPermissionsDelaySeconds: Int? = null
        var productsUpdateRoutineIntervalSeconds: Int? = null
        var productsTabUpdateDebounceSeconds: Int? = null
        var stationsUpdateRoutineIntervalSeconds: Int? = null
        var stationsTabUpdateDebounceSeconds: Int? = null
        var stationPingIntervalSeconds: Int? = null
        var stationNotRespondingTimeoutSeconds: Int? = null
        var localizationUpdateRoutineIntervalSeconds: Int? = null
        var unavailableServiceAutoRetryIntervalSeconds: Int? = null
        var unavailableServiceSimulateRetrySeconds: Int? = null
        var sortOrderFuelTypes: List<String>? = null
        var fuelingCreatedTimeoutSeconds: Int? = null
        var fuelingFillingTimeoutSeconds: Int? = null
        var fuelingStartedTimeoutSecondsPerLiter: Int? = null
        var fuelingLitersPerMinute: Int? = null
        var shortcutMaxDistanceMeters: Int? = null
        var shortcutMaxCount: Int? = null
        var mapLocationZoomLevel: Double? = null
        var appLinkAllowedPrefixes: List<String>? = null
        var availableBanners: List<UserAvailableBanner>? = null
        var mapBanners: List<UserAvailableBanner>? = null
        var clearPurchasedProductsIntervalMinutes: Int? = null
        var acquiringErrorCodes: List<String>? = null
        // Each mask starts with all 32 bits set, which tells the synthetic constructor to use the
        // default for every parameter. mask0 covers positions 0 through 31, and mask1 covers
        // positions 32 through 35, with bit k of mask1 standing for position 32 plus k. A branch
        // clears a bit only for a parameter that has a default, so defaults survive just for keys
        // that were missing.
        var mask0 = -1
        var mask1 = -1
        // Throws if the next token is not the start of an object, so a bare JSON null or an array
        // at this position is rejected.
        reader.beginObject()
        while (reader.hasNext()) {
            // A duplicate key is read again and overwrites the earlier value; clearing its bit a
            // second time changes nothing.
            when (reader.selectName(options)) {
                -1 -> {
// Unknown name, skip it.
                    reader.skipName()
                    // The name must be consumed before its value can be skipped. skipValue drops a
                    // whole nested object or array if that is what follows.
                    reader.skipValue()
                }
                0 -> {
                    // Position 0 clears bit 0: -1 masked with 0xfffffffe leaves 0xfffffffe. A key
                    // present with JSON null still clears the bit, so the property becomes null
                    // rather than its default.
                    defaultAcquiringSystem = nullableStringAdapter.fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // Keys without a constructor default, like this one, touch no mask; if such a
                    // key is missing, its local simply stays null.
                    fulltank = nullableDoubleAdapter.fromJson(reader)
                }
                2 -> {
                    fulltankMin = nullableDoubleAdapter.fromJson(reader)
                }
                3 -> {
                    fulltankMax = nullableDoubleAdapter.fromJson(reader)
                }
                4 -> {
                    fueltype = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    fuelingLimits = nullableRefuelLimitAdapter.fromJson(reader)
                }
                6 -> {
                    showPinForInactiveTimeSeconds = nullableIntAdapter.fromJson(reader)
                }
                7 -> {
                    promptFuelgunTillSuccessfulFuelingsCount =
                            nullableIntAdapter.fromJson(reader)
                }
                8 -> {
                    maxDistanceMetersToStationWithoutPrompt =
                            nullableIntAdapter.fromJson(reader)
                }
                9 -> {
                    maxDistanceToOpenStationOnStart = nullableIntAdapter.fromJson(reader)
                }
                10 -> {
                    locationId = nullableStringAdapter.fromJson(reader)
                }
                11 -> {
                    showForcedFuelgunRefuelStatusSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                12 -> {
                    // Position 12 clears bit 12, the 0x1000 place. If this is the only defaulted
                    // key seen, mask0 ends as 0xffffefff.
                    sortOrderLocationIds = nullableListOfStringAdapter.fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    requestLocationPermissionsDelaySeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                14 -> {
                    productsUpdateRoutineIntervalSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                15 -> {
                    productsTabUpdateDebounceSeconds = nullableIntAdapter.fromJson(reader)
                }
                16 -> {
                    stationsUpdateRoutineIntervalSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                17 -> {
                    stationsTabUpdateDebounceSeconds = nullableIntAdapter.fromJson(reader)
                }
                18 -> {
                    stationPingIntervalSeconds = nullableIntAdapter.fromJson(reader)
                }
                19 -> {
                    stationNotRespondingTimeoutSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                20 -> {
                    localizationUpdateRoutineIntervalSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                21 -> {
                    unavailableServiceAutoRetryIntervalSeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                22 -> {
                    unavailableServiceSimulateRetrySeconds =
                            nullableIntAdapter.fromJson(reader)
                }
                23 -> {
                    // Position 23 clears bit 23, the 0x00800000 place.
                    sortOrderFuelTypes = nullableListOfStringAdapter.fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    fuelingCreatedTimeoutSeconds = nullableIntAdapter.fromJson(reader)
                }
                25 -> {
                    fuelingFillingTimeoutSeconds = nullableIntAdapter.fromJson(reader)
                }
                26 -> {
                    fuelingStartedTimeoutSecondsPerLiter =
                            nullableIntAdapter.fromJson(reader)
                }
                27 -> {
                    fuelingLitersPerMinute = nullableIntAdapter.fromJson(reader)
                }
                28 -> {
                    shortcutMaxDistanceMeters = nullableIntAdapter.fromJson(reader)
                }
                29 -> {
                    shortcutMaxCount = nullableIntAdapter.fromJson(reader)
                }
                30 -> {
                    mapLocationZoomLevel = nullableDoubleAdapter.fromJson(reader)
                }
                31 -> {
                    // Position 31 is the sign bit of mask0, so clearing it turns the negative mask
                    // positive: 0xffffffff becomes 0x7fffffff.
                    appLinkAllowedPrefixes = nullableListOfStringAdapter.fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask0 = mask0 and 0x7fffffff.toInt()
                }
                32 -> {
                    // Position 32 is the first one tracked by mask1, so it clears bit 0 of mask1
                    // and leaves mask0 alone.
                    availableBanners = nullableListOfUserAvailableBannerAdapter
                        .fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    // Position 33 clears bit 1 of mask1.
                    mapBanners = nullableListOfUserAvailableBannerAdapter
                            .fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    // Position 34 changes no mask. Bit 2 of mask1 therefore stays set on every
                    // read, and the direct-constructor check below expects it set.
                    clearPurchasedProductsIntervalMinutes =
                            nullableIntAdapter.fromJson(reader)
                }
                35 -> {
                    // Position 35 maps to bit 3 of mask1, the 0x8 place.
                    acquiringErrorCodes = nullableListOfStringAdapter.fromJson(reader)
// $mask = $mask and (1 shl $index).inv()
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
            }
        }
        // Consumes the closing brace, leaving the reader just past this object.
        reader.endObject()
        // The expected values are the masks with every defaulted bit cleared. mask0 loses bits 0,
        // 12, 23 and 31, giving 0x7f7feffe, and mask1 loses bits 0, 1 and 3, giving 0xfffffff4.
        // Only an object containing all seven defaulted keys matches, and then no default is
        // needed, so no reflection is used. Missing just sortOrderFuelTypes leaves mask0 at
        // 0x7fffeffe and falls through.
        if (mask0 == 0x7f7feffe && mask1 == 0xfffffff4.toInt()) {
// All parameters with defaults are set, invoke the constructor directly
            @Suppress("UNCHECKED_CAST")
            return UserSettingsDefaults(
                defaultAcquiringSystem = defaultAcquiringSystem,
                fulltank = fulltank,
                fulltankMin = fulltankMin,
                fulltankMax = fulltankMax,
                fueltype = fueltype,
                fuelingLimits = fuelingLimits,
                showPinForInactiveTimeSeconds = showPinForInactiveTimeSeconds,
                promptFuelgunTillSuccessfulFuelingsCount =
                        promptFuelgunTillSuccessfulFuelingsCount,
                maxDistanceMetersToStationWithoutPrompt =
                        maxDistanceMetersToStationWithoutPrompt,
                maxDistanceToOpenStationOnStart = maxDistanceToOpenStationOnStart,
                locationId = locationId,
                showForcedFuelgunRefuelStatusSeconds =
                        showForcedFuelgunRefuelStatusSeconds,
                sortOrderLocationIds = sortOrderLocationIds,
                requestLocationPermissionsDelaySeconds =
                        requestLocationPermissionsDelaySeconds,
                productsUpdateRoutineIntervalSeconds =
                        productsUpdateRoutineIntervalSeconds,
                productsTabUpdateDebounceSeconds = productsTabUpdateDebounceSeconds,
                stationsUpdateRoutineIntervalSeconds =
                        stationsUpdateRoutineIntervalSeconds,
                stationsTabUpdateDebounceSeconds = stationsTabUpdateDebounceSeconds,
                stationPingIntervalSeconds = stationPingIntervalSeconds,
                stationNotRespondingTimeoutSeconds = stationNotRespondingTimeoutSeconds,
                localizationUpdateRoutineIntervalSeconds =
                        localizationUpdateRoutineIntervalSeconds,
                unavailableServiceAutoRetryIntervalSeconds =
                        unavailableServiceAutoRetryIntervalSeconds,
                unavailableServiceSimulateRetrySeconds =
                        unavailableServiceSimulateRetrySeconds,
                sortOrderFuelTypes = sortOrderFuelTypes,
                fuelingCreatedTimeoutSeconds = fuelingCreatedTimeoutSeconds,
                fuelingFillingTimeoutSeconds = fuelingFillingTimeoutSeconds,
                fuelingStartedTimeoutSecondsPerLiter = fuelingStartedTimeoutSecondsPerLiter,
                fuelingLitersPerMinute = fuelingLitersPerMinute,
                shortcutMaxDistanceMeters = shortcutMaxDistanceMeters,
                shortcutMaxCount = shortcutMaxCount,
                mapLocationZoomLevel = mapLocationZoomLevel,
                appLinkAllowedPrefixes = appLinkAllowedPrefixes,
                availableBanners = availableBanners,
                mapBanners = mapBanners,
                clearPurchasedProductsIntervalMinutes =
                        clearPurchasedProductsIntervalMinutes,
                acquiringErrorCodes = acquiringErrorCodes,
          )
        }
// Reflectively invoke the synthetic defaults constructor (lazily looked up)
        var localConstructor = this.constructorRef
        // The lookup runs only on a read that missed a defaulted key and found no cached
        // constructor; later reads reuse the cached one.
        if (localConstructor == null)
        {
            // The synthetic constructor takes the 36 properties in declaration order, using boxed
            // Double and Int classes and the raw List class for every list. These are followed by
            // one primitive int mask per 32 parameters, here two, and then the marker class from
            // Util. Any change to the property types or order must be mirrored here, or
            // getDeclaredConstructor throws NoSuchMethodException.
            @Suppress("UNCHECKED_CAST")
            localConstructor = UserSettingsDefaults::class.java.getDeclaredConstructor(String::class.java,
                Double::class.javaObjectType, Double::class.javaObjectType, Double::class.javaObjectType,
                String::class.java, RefuelLimit::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                List::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,  Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Double::class.javaObjectType, List::class.java, List::class.java, List::class.java,
                Int::class.javaObjectType,
                List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER)
            // Stored only after a successful lookup, so a lookup that throws is attempted again on
            // the next such read.
            this.constructorRef = localConstructor
        }
        // Arguments must line up with the parameter list above. mask0 and mask1 tell the
        // constructor which positions to replace with defaults, and the marker argument is passed
        // as null. A failure inside the constructor arrives wrapped in InvocationTargetException
        // from reflection.
        return localConstructor.newInstance(
            defaultAcquiringSystem,// 1
            fulltank,// 2
            fulltankMin,// 3
            fulltankMax,// 4
            fueltype,// 5
            fuelingLimits,// 6
            showPinForInactiveTimeSeconds,// 7
            promptFuelgunTillSuccessfulFuelingsCount,// 8
            maxDistanceMetersToStationWithoutPrompt,// 9
            maxDistanceToOpenStationOnStart,// 10
            locationId,// 11
            showForcedFuelgunRefuelStatusSeconds,// 12
            sortOrderLocationIds,// 13
            requestLocationPermissionsDelaySeconds,// 14
            productsUpdateRoutineIntervalSeconds,// 15
            productsTabUpdateDebounceSeconds,// 16
            stationsUpdateRoutineIntervalSeconds,// 17
            stationsTabUpdateDebounceSeconds,// 18
            stationPingIntervalSeconds,// 19
            stationNotRespondingTimeoutSeconds,// 20
            localizationUpdateRoutineIntervalSeconds,// 21
            unavailableServiceAutoRetryIntervalSeconds,// 22
            unavailableServiceSimulateRetrySeconds,// 23
            sortOrderFuelTypes,// 24
            fuelingCreatedTimeoutSeconds,// 25
            fuelingFillingTimeoutSeconds,// 26
            fuelingStartedTimeoutSecondsPerLiter,// 27
            fuelingLitersPerMinute,// 28
            shortcutMaxDistanceMeters, // 29
            shortcutMaxCount, // 30
            mapLocationZoomLevel, // 31
            appLinkAllowedPrefixes, // 32
            availableBanners, // 33
            mapBanners, // 34
            clearPurchasedProductsIntervalMinutes, // 35
            acquiringErrorCodes, // 36
            mask0, // 37
            mask1, // 38
            null// 39
        )
    }

    /**
     * Writes every property of a non-null value as one JSON object, in the same key order as the
     * option table.
     */
    override fun toJson(writer: JsonWriter, value_: UserSettingsDefaults?) {
        // A null top-level value is rejected here; callers that need to write null must use the
        // nullSafe wrapper named in the message.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("defaultAcquiringSystem")
        // A null property is written as JSON null, or dropped together with its name when the
        // writer's serializeNulls is off. Reading the output back then gives null for keys without
        // defaults, but the constructor default for the seven keys that have one.
        nullableStringAdapter.toJson(writer, value_.defaultAcquiringSystem)
        writer.name("fulltank")
        nullableDoubleAdapter.toJson(writer, value_.fulltank)
        writer.name("fulltankMin")
        nullableDoubleAdapter.toJson(writer, value_.fulltankMin)
        writer.name("fulltankMax")
        nullableDoubleAdapter.toJson(writer, value_.fulltankMax)
        writer.name("fueltype")
        nullableStringAdapter.toJson(writer, value_.fueltype)
        writer.name("fuelingLimits")
        nullableRefuelLimitAdapter.toJson(writer, value_.fuelingLimits)
        writer.name("showPinForInactiveTimeSeconds")
        nullableIntAdapter.toJson(writer, value_.showPinForInactiveTimeSeconds)
        writer.name("promptFuelgunTillSuccessfulFuelingsCount")
        nullableIntAdapter.toJson(writer, value_.promptFuelgunTillSuccessfulFuelingsCount)
        writer.name("maxDistanceMetersToStationWithoutPrompt")
        nullableIntAdapter.toJson(writer, value_.maxDistanceMetersToStationWithoutPrompt)
        writer.name("maxDistanceToOpenStationOnStart")
        nullableIntAdapter.toJson(writer, value_.maxDistanceToOpenStationOnStart)
        writer.name("locationId")
        nullableStringAdapter.toJson(writer, value_.locationId)
        writer.name("showForcedFuelgunRefuelStatusSeconds")
        nullableIntAdapter.toJson(writer, value_.showForcedFuelgunRefuelStatusSeconds)
        writer.name("sortOrderLocationIds")
        nullableListOfStringAdapter.toJson(writer, value_.sortOrderLocationIds)
        writer.name("requestLocationPermissionsDelaySeconds")
        nullableIntAdapter.toJson(writer, value_.requestLocationPermissionsDelaySeconds)
        writer.name("productsUpdateRoutineIntervalSeconds")
        nullableIntAdapter.toJson(writer, value_.productsUpdateRoutineIntervalSeconds)
        writer.name("productsTabUpdateDebounceSeconds")
        nullableIntAdapter.toJson(writer, value_.productsTabUpdateDebounceSeconds)
        writer.name("stationsUpdateRoutineIntervalSeconds")
        nullableIntAdapter.toJson(writer, value_.stationsUpdateRoutineIntervalSeconds)
        writer.name("stationsTabUpdateDebounceSeconds")
        nullableIntAdapter.toJson(writer, value_.stationsTabUpdateDebounceSeconds)
        writer.name("stationPingIntervalSeconds")
        nullableIntAdapter.toJson(writer, value_.stationPingIntervalSeconds)
        writer.name("stationNotRespondingTimeoutSeconds")
        nullableIntAdapter.toJson(writer, value_.stationNotRespondingTimeoutSeconds)
        writer.name("localizationUpdateRoutineIntervalSeconds")
        nullableIntAdapter.toJson(writer, value_.localizationUpdateRoutineIntervalSeconds)
        writer.name("unavailableServiceAutoRetryIntervalSeconds")
        nullableIntAdapter.toJson(writer, value_.unavailableServiceAutoRetryIntervalSeconds)
        writer.name("unavailableServiceSimulateRetrySeconds")
        nullableIntAdapter.toJson(writer, value_.unavailableServiceSimulateRetrySeconds)
        writer.name("sortOrderFuelTypes")
        nullableListOfStringAdapter.toJson(writer, value_.sortOrderFuelTypes)
        writer.name("fuelingCreatedTimeoutSeconds")
        nullableIntAdapter.toJson(writer, value_.fuelingCreatedTimeoutSeconds)
        writer.name("fuelingFillingTimeoutSeconds")
        nullableIntAdapter.toJson(writer, value_.fuelingFillingTimeoutSeconds)
        writer.name("fuelingStartedTimeoutSecondsPerLiter")
        nullableIntAdapter.toJson(writer, value_.fuelingStartedTimeoutSecondsPerLiter)
        writer.name("fuelingLitersPerMinute")
        nullableIntAdapter.toJson(writer, value_.fuelingLitersPerMinute)
        writer.name("shortcutMaxDistanceMeters")
        nullableIntAdapter.toJson(writer, value_.shortcutMaxDistanceMeters)
        writer.name("shortcutMaxCount")
        nullableIntAdapter.toJson(writer, value_.shortcutMaxCount)
        writer.name("mapLocationZoomLevel")
        nullableDoubleAdapter.toJson(writer, value_.mapLocationZoomLevel)
        writer.name("appLinkAllowedPrefixes")
        nullableListOfStringAdapter.toJson(writer, value_.appLinkAllowedPrefixes)
        writer.name("availableBanners")
        nullableListOfUserAvailableBannerAdapter.toJson(writer, value_.availableBanners)
        writer.name("mapBanners")
        nullableListOfUserAvailableBannerAdapter.toJson(writer, value_.mapBanners)
        writer.name("clearPurchasedProductsIntervalMinutes")
        nullableIntAdapter.toJson(writer, value_.clearPurchasedProductsIntervalMinutes)
        writer.name("acquiringErrorCodes")
        nullableListOfStringAdapter.toJson(writer, value_.acquiringErrorCodes)
        // Closes the object opened by beginObject; each name written in between was followed by
        // exactly one value.
        writer.endObject()
    }
}
