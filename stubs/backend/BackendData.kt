// Stand-in for the app's back end (the real one can't be had): the fixed data it serves. Gas
// stations are made up on a 0.01° grid around whatever coordinates are asked, so the same id always
// names the same station; plus regions, fuel names, products (fuel and fuel packs), coffee, the
// known voucher codes, the settings and the small localization maps. Everything here is invented.
package stubs.backend

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * Serves fixed back-end data: regions, station kinds, prices, products, coffee, voucher codes,
 * settings and localization maps, all built from the constants here. Stations are derived from a
 * 0.01° grid cell. A hash of the cell indices places the station inside its cell, and `floorMod(2i
 * + j, 4)` picks its kind, so a cell's station and its four neighbours cover all four kinds.
 * `stationById` parses the cell back out of "gs_<i>_<j>" and rebuilds the same station. A fuel's
 * price is its base price plus the kind's markup, rounded to cents. Products use the base price
 * minus 1, with 2% and 5% off for the 20- and 50-liter packs.
 */
internal fun r2(x: Double): Double = (x * 100).roundToLong() / 100.0

internal class Region(val id: String, val lat: Double, val lon: Double)

internal class StationKind(
    val brand: String, val publicBrand: String, val name: String, val markup: Double,
    val pumps: List<List<String>>, val takeOffMode: String, val coffee: Boolean,
) {
    val fuels: List<String> get() = pumps.flatten().distinct().sortedBy { FUEL_ORDER.indexOf(it) }
}

internal class Station(val id: String, val kind: StationKind, val lat: Double, val lon: Double, val number: Int) {
    val locationId: String get() = Catalog.regionAt(lat, lon).id
    val address: String get() = "Stand-in St., ${number % 200 + 1}"
    fun pumpIds(): List<String> = kind.pumps.indices.map { "${id}_p${it + 1}" }
    fun pumpNumber(pumpId: String): Int? =
        pumpId.removePrefix("${id}_p").toIntOrNull()?.takeIf { pumpId.startsWith("${id}_p") && it in 1..kind.pumps.size }
    fun pumpFuels(number: Int): List<String> = kind.pumps[number - 1]
    fun price(fuel: String): Double = r2(BASE_PRICES.getValue(fuel) + kind.markup)
}

internal class VoucherDef(
    val code: String, val promoId: String, val desc: String,
    val fuelType: String? = null, val liters: Double? = null, val discount: Double? = null,
)

internal class Product(
    val id: String, val fuel: String, val liters: Double, val price: Double, val tag: String,
    val min: Double, val max: Double, val defaultAmount: Double, val priority: Int,
)

internal class Coffee(val id: String, val name: String, val price: Double)

internal val FUEL_ORDER = listOf("ai-95", "ai-92", "diesel", "ai-98", "ai-100", "propane")
internal val BASE_PRICES = mapOf(
    "ai-92" to 51.90, "ai-95" to 56.70, "ai-98" to 64.20, "ai-100" to 72.50, "diesel" to 65.80, "propane" to 27.90,
)
internal const val CURRENCY = "RUB"
internal const val ACQUIRING = "sberbank"
internal const val CARD_DECLINED = "card-declined"

internal object Catalog {
    private const val CELL = 0.01

    val regions = listOf(Region("msk_mo", 55.7558, 37.6173), Region("spb_lo", 59.9343, 30.3351))

    private val kinds = listOf(
        StationKind("turbo", "Turbo", "Turbo #1", 0.0,
            listOf(listOf("ai-92", "ai-95"), listOf("ai-95", "diesel"), listOf("ai-92", "ai-95"), listOf("diesel")), "after", true),
        StationKind("magnit", "Magnit", "Magnit Fuel", 0.40,
            listOf(listOf("ai-92", "ai-95", "ai-98"), listOf("ai-95", "diesel"), listOf("ai-92", "ai-95")), "after", false),
        StationKind("neft", "Neft", "Neft Express", -0.30,
            listOf(listOf("ai-95", "diesel"), listOf("propane")), "before", true),
        StationKind("ekoil", "EkoOil", "EkoOil City", 0.90,
            listOf(listOf("ai-92", "ai-95", "ai-100"), listOf("ai-95", "ai-100"), listOf("ai-92")), "after", false),
    )

    val vouchers = listOf(
        VoucherDef("PROMO100", "promo-100", "10 liters of AI-95 as a gift", fuelType = "ai-95", liters = 10.0),
        VoucherDef("WELCOME5", "welcome-5", "5 liters of AI-92 for new drivers", fuelType = "ai-92", liters = 5.0),
        VoucherDef("PACK10", "pack-10", "10% off fuel packs", discount = 0.10),
    )

    val products: List<Product> = FUEL_ORDER.filter { it != "propane" }.flatMap { fuel ->
        val p = BASE_PRICES.getValue(fuel) - 1.0
        listOf(
            Product(fuel, fuel, 1.0, r2(p), "fuel", 10.0, 1000.0, 30.0, FUEL_ORDER.indexOf(fuel)),
            Product("pack-$fuel-20", fuel, 20.0, r2(p * 20 * 0.98), "fuel-pack", 1.0, 10.0, 1.0, 10 + FUEL_ORDER.indexOf(fuel)),
            Product("pack-$fuel-50", fuel, 50.0, r2(p * 50 * 0.95), "fuel-pack", 1.0, 10.0, 1.0, 20 + FUEL_ORDER.indexOf(fuel)),
        )
    }

    val coffee = listOf(Coffee("coffee-americano", "Americano", 150.0), Coffee("coffee-cappuccino", "Cappuccino", 190.0),
        Coffee("coffee-latte", "Latte", 210.0))

    fun regionAt(lat: Double, lon: Double): Region =
        regions.minByOrNull { (it.lat - lat) * (it.lat - lat) + (it.lon - lon) * (it.lon - lon) }!!

    /** The station of grid cell (i, j); the id "gs_<i>_<j>" gives the cell back. */
    fun station(i: Int, j: Int): Station {
        val h = abs(i * 31 + j * 17)
        val lat = (i + 0.25 + (h % 5) * 0.12) * CELL
        val lon = (j + 0.25 + (h % 7) * 0.08) * CELL
        // 2i + j (mod 4) gives a cell and its four neighbours all four kinds.
        return Station("gs_${i}_$j", kinds[Math.floorMod(2 * i + j, kinds.size)], r2x(lat), r2x(lon), h)
    }

    private fun r2x(x: Double) = (x * 1e6).roundToLong() / 1e6

    /** Five stations: the cell of (lat, lon) and its four neighbours. */
    fun stationsAround(lat: Double, lon: Double): List<Station> {
        val i = floor(lat / CELL).toInt()
        val j = floor(lon / CELL).toInt()
        return listOf(0 to 0, 1 to 0, -1 to 0, 0 to 1, 0 to -1).map { station(i + it.first, j + it.second) }
    }

    fun stationById(id: String): Station? =
        Regex("gs_(-?\\d+)_(-?\\d+)").matchEntire(id)?.let { station(it.groupValues[1].toInt(), it.groupValues[2].toInt()) }

    fun fuelName(fuel: String) = fuelNames("en")[fuel] ?: fuel

    fun fuelNames(lang: String): Map<String, String> =
        if (lang.startsWith("ru")) mapOf("ai-92" to "АИ-92", "ai-95" to "АИ-95", "ai-98" to "АИ-98", "ai-100" to "АИ-100",
            "diesel" to "ДТ", "propane" to "Пропан")
        else mapOf("ai-92" to "AI-92", "ai-95" to "AI-95", "ai-98" to "AI-98", "ai-100" to "AI-100",
            "diesel" to "Diesel", "propane" to "Propane")

    /** BACKEND_TEXTS (English) under each language's own texts. */
    fun localizations(lang: String): Map<String, String> = BACKEND_TEXTS + if (lang.startsWith("ru")) mapOf(
        "auth_codeErrorText" to "Неверный код",
        "errors_api_invalid-confirmation-code" to "Неверный код подтверждения",
        "errors_api_card-declined" to "Банк отклонил платёж",
        "errors_api_voucher-not-found" to "Промокод не найден",
        "errors_api_insufficient-balance" to "Недостаточно литров на балансе",
        "errors_api_gas-pump-busy" to "Колонка занята",
        "vouchers_text_default" to "Скидка по промокоду",
        "gasStationInfo_automatedIcon" to "ic_refueling_automatedru",
        "payment_success_url" to "%s/success",
        "payment_fail_url" to "%s/fail",
    ) else mapOf(
        "auth_codeErrorText" to "Wrong code",
        "errors_api_invalid-confirmation-code" to "Wrong confirmation code",
        "errors_api_card-declined" to "The bank declined the payment",
        "errors_api_voucher-not-found" to "No such voucher",
        "errors_api_insufficient-balance" to "Not enough liters on the balance",
        "errors_api_gas-pump-busy" to "The pump is busy",
        "vouchers_text_default" to "Voucher discount",
        "payment_success_url" to "%s/success",
        "payment_fail_url" to "%s/fail",
    )

    fun fuelGroups(): Map<String, List<String>> = mapOf(
        "ai-95" to listOf("ai-95"), "ai-92" to listOf("ai-92"), "diesel" to listOf("diesel"),
        "ai-98" to listOf("ai-98", "ai-100"), "propane" to listOf("propane"),
    )

    fun stationSettings(): Map<String, Any?> = mapOf(
        "colors" to kinds.associate { it.publicBrand to listOf("#E30613", "#1F5FAF", "#2E9C4A", "#F39200")[kinds.indexOf(it)] },
        "pictures" to kinds.associate { it.publicBrand to "https://static.service.example/brands/${it.brand}.png" },
    )

    fun userSettings(locationId: String?, iv: String, loyalty: String?, carcade: Boolean = false): Map<String, Any?> = mapOf(
        "operationsLimits" to mapOf("maxHoldOverhead" to 1.1, "maxRemainingFuel" to 1000.0, "maxAccruedBonuses" to 500.0,
            "maxDailyPurchasesAmount" to 100000.0, "maxSinglePurchaseAmount" to 50000.0),
        "refuel" to mapOf(
            "litersPresets" to listOf(mapOf("type" to "fulltank", "priority" to 0),
                mapOf("type" to "preset", "unit" to "liters", "amount" to 20.0, "priority" to 1),
                mapOf("type" to "preset", "unit" to "liters", "amount" to 40.0, "priority" to 2)),
            "inplacePresets" to listOf(mapOf("type" to "preset", "unit" to "rubles", "amount" to 500.0, "priority" to 1),
                mapOf("type" to "preset", "unit" to "rubles", "amount" to 1000.0, "priority" to 2)),
            "extraHoldAmount" to 100.0,
            "problems" to listOf(mapOf("id" to "pump-not-starting", "titleKey" to "refuel_problem_pumpNotStarting",
                "imageUrl" to "https://static.service.example/problems/pump.png")),
        ),
        "promo" to mapOf("productGroups" to emptyList<Any>(), "products" to emptyList<Any>(), "popups" to emptyList<Any>()),
        "partner" to mapOf(
            "productGroups" to listOf(mapOf("id" to "insurance", "titleKey" to "partners_group_insurance", "priority" to 1)),
            "products" to listOf(mapOf("id" to "osago", "groupId" to "insurance", "priority" to 1,
                "url" to "https://partners.example/osago",
                "images" to mapOf("w300" to "https://static.service.example/partners/osago.png"))),
            "popups" to emptyList<Any>()),
        "preferences" to mapOf("primaryAcquiringSystem" to ACQUIRING, "tank-default-volume" to 50, "locationId" to locationId,
            "popups" to emptyList<Any>(), "currentServerTime" to System.currentTimeMillis().toString(), "iv" to iv,
            "loyaltyProgram" to loyalty),
        "defaults" to mapOf(
            "defaultAcquiringSystem" to ACQUIRING, "fulltank" to 50.0, "fulltankMin" to 20.0, "fulltankMax" to 100.0,
            "fueltype" to "ai-95", "fuelingLimits" to limit(), "locationId" to "msk_mo",
            "sortOrderLocationIds" to regions.map { it.id }, "sortOrderFuelTypes" to FUEL_ORDER,
            "showPinForInactiveTimeSeconds" to 300, "maxDistanceMetersToStationWithoutPrompt" to 40,
            "stationPingIntervalSeconds" to 1, "fuelingLitersPerMinute" to 30, "fuelingCreatedTimeoutSeconds" to 60,
            "fuelingFillingTimeoutSeconds" to 600, "unavailableServiceAutoRetryIntervalSeconds" to 2,
            "mapBanners" to if (carcade) listOf(mapOf("id" to "carcade")) else emptyList<Any>(),
            "availableBanners" to listOf(mapOf("id" to "magnit-fix", "filterLocationIds" to null)),
            "appLinkAllowedPrefixes" to emptyList<Any>(),
            "acquiringErrorCodes" to listOf(CARD_DECLINED, "insufficient-funds", "expired-card", "bank-refusal"),
        ),
    )

    fun limit(): Map<String, Any?> = mapOf("min" to 5.0, "max" to 100.0, "defaultVolume" to 30.0)

    val survey: Map<String, Any?> = mapOf("id" to 1L, "questions" to mapOf(
        "block1" to listOf("feedback_q_speed", "feedback_q_app"),
        "block2" to listOf("feedback_q_staff", "feedback_q_cleanliness"),
    ))
}
