// Stand-in for the app's back end (the real one can't be had): the in-memory state and the answer
// to every call in the app's Api.kt. Sign-in by a printed 4-digit code; per-user settings,
// identities, acceptances, card bindings, vouchers, fuel balances and transactions; fuelings that
// move started -> filling -> completed one step per GET (cancelled on PATCH); fuel orders, order
// plans and coffee (shopping) orders. Payments by card are declined unless a test approved them;
// balance and digital liters pay without that. A completed fueling, fuel order or coffee order's
// transaction carries a receiptUrl of a plain page computed from it (GET receipts/{txItemId}).
// Nothing is kept after the process ends.
package stubs.backend

import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import java.security.SecureRandom

internal class ApiError(val status: Int, val error: String, override val message: String) : RuntimeException(message)

internal class Reply(val status: Int, val body: Any?, val location: String? = null)

internal class Req(
    val method: String, val seg: List<String>, val query: Map<String, String>,
    private val headers: Map<String, List<String>>, val body: Map<String, Any?>,
) {
    fun header(name: String): List<String> = headers.entries.filter { it.key.equals(name, true) }.flatMap { it.value }
    val contentType: String get() = header("Content-Type").firstOrNull().orEmpty()

    /** The wildcards' values when method and path match the pattern ("{}" matches one segment). */
    fun match(m: String, pattern: String): List<String>? {
        val p = pattern.split('/')
        if (m != method || p.size != seg.size) return null
        val out = mutableListOf<String>()
        for (k in p.indices) if (p[k] == "{}") out += seg[k] else if (p[k] != seg[k]) return null
        return out
    }
}

private fun bad(error: String, message: String, status: Int = 400): Nothing = throw ApiError(status, error, message)

@Suppress("UNCHECKED_CAST")
private fun Map<String, Any?>.obj(k: String): Map<String, Any?> =
    this[k] as? Map<String, Any?> ?: bad("invalid-request", "'$k' must be an object")
private fun Map<String, Any?>.str(k: String): String = this[k] as? String ?: bad("invalid-request", "'$k' must be a string")
private fun Map<String, Any?>.optStr(k: String): String? = this[k] as? String
private fun Map<String, Any?>.num(k: String): Double = (this[k] as? Number)?.toDouble() ?: bad("invalid-request", "'$k' must be a number")
private fun Map<String, Any?>.optNum(k: String): Double? = (this[k] as? Number)?.toDouble()

internal class Card(val id: String, val system: String, val pan: String, val successUrl: String, val bindingType: String) {
    fun json(): Map<String, Any?> = mapOf("id" to id, "extension" to mapOf("type" to "bank-card", "data" to mapOf(
        "maskedPan" to pan, "expirationDateMonth" to "12", "expirationDateYear" to "29", "bindingType" to bindingType,
        "paymentSystem" to "VISA")))
}

internal class User(val id: String, val identity: String) {
    var email: String? = null
    var playerId: String? = null
    var magnitCard: String? = null
    var locationId: String? = "msk_mo"
    val acceptances = linkedMapOf<String, Map<String, Any?>>()
    val cards = mutableListOf<Card>()
    val vouchers = mutableListOf<VoucherDef>()
    val balance = sortedMapOf<String, Double>()
    val reserved = sortedMapOf<String, Double>()
    val digital = sortedMapOf<String, Double>()
    val transactions = mutableListOf<Map<String, Any?>>() // newest first
    var feedback: Map<String, Any?>? = null

    fun add(m: MutableMap<String, Double>, fuel: String, liters: Double) { m[fuel] = r2((m[fuel] ?: 0.0) + liters) }
}

internal class Fueling(
    val id: String, val user: User, val station: Station, val pumpId: String, val fuelType: String, val amount: Double,
    val balanceL: Double, val digitalL: Double, val paidL: Double, val cost: Double, val price: Double,
    val paySystem: String?, val payMethod: String?,
) {
    var status: String? = "started"
    var actual = 0.0
    var errorCode: String? = null
    val done get() = status in setOf("completed", "failed", "cancelled")

    fun json(): Map<String, Any?> {
        val f = if (amount > 0) actual / amount else 0.0
        val structure = mapOf(
            "initBalanceLiters" to balanceL, "initFreeDigitalLiters" to digitalL, "initPaidDigitalLiters" to 0.0,
            "initPaidLiters" to paidL, "initPaidMoney" to cost,
            "actualBalanceLiters" to r2(balanceL * f), "actualFreeDigitalLiters" to r2(digitalL * f),
            "actualPaidDigitalLiters" to 0.0, "actualPaidLiters" to r2(paidL * f), "actualPaidMoney" to r2(cost * f),
            "addedCashbackLiters" to 0.0)
        return mapOf("fuelingId" to id, "userId" to user.id, "status" to status, "fuelType" to fuelType,
            "actualAmount" to r2(actual), "amount" to amount, "gasStationId" to station.id, "gasPumpId" to pumpId,
            "totalCost" to r2(cost * f), "totalVendorCost" to r2(cost * f),
            "extra" to mapOf("estimatedCost" to cost, "paymentSystem" to paySystem, "paymentMethod" to payMethod,
                "externalPaymentId" to if (cost > 0) "pay-$id" else null,
                "errorCode" to if (status == "failed") errorCode ?: "failed" else null,
                "fuelTypeName" to Catalog.fuelName(fuelType), "fuelingStructure" to structure))
    }
}

internal class Order(val id: String, val user: User, val product: Product, val quantity: Double, val total: Double,
                     val voucher: VoucherDef?) {
    var status = "created"
    var card: Card? = null
    val liters get() = r2(product.liters * quantity)
    fun json(): Map<String, Any?> = mapOf("orderId" to id, "orderStatus" to status, "totalAmount" to total,
        "userId" to user.id, "currency" to CURRENCY, "quantity" to liters, "fuelType" to product.fuel,
        "item" to mapOf("productId" to product.id, "productVersion" to 1L, "quantity" to quantity,
            "totalItemPrice" to total, "currency" to CURRENCY))
}

internal class ShopOrder(val id: String, val user: User, val station: Station, val fuelingId: String?,
                         val items: List<Map<String, Any?>>, val total: Double) {
    var status = "new"
    val createdAt = System.currentTimeMillis()
    var updatedAt = createdAt
    fun json(): Map<String, Any?> = mapOf("orderId" to id, "status" to status, "vendorOrderId" to "v-${id.take(8)}",
        "vendorPlaceId" to "place-${station.id}", "vendor" to "coffee-corner", "items" to items, "userId" to user.id,
        "fuelingId" to fuelingId, "totalCost" to total, "itemsQuantity" to items.sumOf { (it["quantity"] as Int) },
        "createdAt" to createdAt, "updatedAt" to updatedAt)
}

internal class Backend(private val baseUrl: () -> String) {
    private val random = SecureRandom()
    companion object { const val AES_KEY = "AES_KEY_16_CHARS" }

    val iv: String = (1..16).map { "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(56)] }.joinToString("")
    @Volatile var approvePayments = false
    @Volatile var serviceDown = false
    @Volatile var unsupportedVersion = false
    @Volatile var corporateCards = false
    @Volatile var newUsersWithoutLocation = false
    @Volatile var failFuelings: String? = null
    @Volatile var failOrders: String? = null
    @Volatile var stationsDown = false
    @Volatile var searchesDown = false
    @Volatile var carcadeBanner = false
    @Volatile var surveys = false
    @Volatile var pumpsTaken = false
    private val codes = mutableMapOf<String, String>()        // identity key -> code
    private val users = mutableMapOf<String, User>()          // user id -> user
    private val tokens = mutableMapOf<String, String>()       // token -> user id
    private val fuelings = mutableMapOf<String, Fueling>()
    private val orders = mutableMapOf<String, Order>()
    private val shopOrders = mutableMapOf<String, ShopOrder>()
    private val vendorStations = mutableMapOf<String, Station>() // vendorGasStationId -> station, as served

    /** "phone:+7 999 …", "+7999…" and "7999…" all give the same key; an e-mail is lower-cased. */
    fun identityKey(identity: String): String =
        if ('@' in identity) identity.lowercase() else identity.filter { it.isDigit() }

    fun lastCode(identity: String): String? = codes[identityKey(identity)]
    fun userByIdentity(identity: String): User? = users.values.firstOrNull { identityKey(it.identity) == identityKey(identity) }
    fun userById(id: String): User? = users[id]

    fun handle(r: Req): Reply {
        if (serviceDown) bad("service-unavailable", "The service is down for maintenance", 503)
        if (unsupportedVersion) bad("unsupported-app-version", "This app version is no longer supported", 403)
        r.match("POST", "protected-confirmation-codes")?.let { return confirmationCode(r) }
        r.match("POST", "tokens")?.let { return signIn(r) }
        r.match("PATCH", "tokens")?.let { bearerTokens(r).forEach { tokens.remove(it) }; return ok() }
        r.match("GET", "settings")?.let { return Reply(200, Catalog.stationSettings()) }
        r.match("GET", "locations")?.let { return locations(r) }
        r.match("GET", "localizations")?.let { return Reply(200, Catalog.localizations(r.query["lang"] ?: "en")) }
        r.match("GET", "users/anonymous/storage/i18n-fuel-types/{}")?.let { return Reply(200, Catalog.fuelNames(it[0])) }
        r.match("GET", "users/anonymous/settings")?.let { return Reply(200, Catalog.userSettings("msk_mo", iv, null)) }
        r.match("GET", "receipts/{}")?.let { return Reply(200, receipt(it[0])) }
        r.match("POST", "gas-stations-searches")?.let {
            if (searchesDown) bad("service-unavailable", "The station search does not answer", 503)
            return searches(r)
        }
        r.match("GET", "gas-stations/{}")?.let {
            if (stationsDown) bad("service-unavailable", "The gas station does not answer", 503)
            return Reply(200, stationJson(station(it[0]), r))
        }
        r.match("GET", "gas-stations/{}/gas-pumps/{}")?.let {
            val pump = pumpJson(station(it[0]), it[1])
            return Reply(200, if (pumpsTaken) pump + ("status" to "fueling") else pump)
        }
        r.match("GET", "card-binding-form/{}")?.let { p ->
            val card = users.values.flatMap { it.cards }.firstOrNull { it.id == p[0] } ?: bad("not-found", "No such form", 404)
            return Reply(302, null, card.successUrl)
        }
        if (r.seg.size >= 2 && r.seg[0] == "users") return userCall(r, user(r, r.seg[1]))
        bad("not-found", "No route for ${r.method} /${r.seg.joinToString("/")}", 404)
    }

    private fun ok() = Reply(200, emptyMap<String, Any?>())

    // --- sign-in ---

    private fun confirmationCode(r: Req): Reply {
        // The app's DefaultAES answers "" when Cipher "AES/CBC/PKCS7Padding" is missing (a desktop JDK
        // lacks it unless e.g. BouncyCastle is registered as a provider).
        if (r.body.str("encryptedBody").isBlank())
            bad("invalid-encrypted-body", "encryptedBody is empty: did AES/CBC/PKCS7Padding fail in the client (no provider)?")
        val plain = try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
            String(cipher.doFinal(Base64.getDecoder().decode(r.body.str("encryptedBody"))))
        } catch (e: ApiError) { throw e } catch (e: Exception) { bad("invalid-encrypted-body", "The body does not decrypt") }
        @Suppress("UNCHECKED_CAST")
        val body = Json.parse(plain) as? Map<String, Any?> ?: bad("invalid-encrypted-body", "The body is not a JSON object")
        val identity = body.str("identity")
        body.str("template"); body.num("timestamp")
        if (identityKey(identity).isEmpty()) bad("invalid-identity", "No phone or e-mail in '$identity'")
        val code = "%04d".format(random.nextInt(10000))
        codes[identityKey(identity)] = code
        println("CODE ${identity.removePrefix("phone:")} $code")
        return ok()
    }

    private fun signIn(r: Req): Reply {
        val auth = r.header("Authorization").firstOrNull { it.startsWith("ConfirmCode ") }
            ?: bad("invalid-confirmation-code", "No ConfirmCode authorization", 401)
        val decoded = try { String(Base64.getDecoder().decode(auth.removePrefix("ConfirmCode ").trim())) }
            catch (e: IllegalArgumentException) { bad("invalid-confirmation-code", "Bad ConfirmCode value", 401) }
        val identity = URLDecoder.decode(decoded.substringBeforeLast(':'), "UTF-8")
        val code = decoded.substringAfterLast(':', "")
        val key = identityKey(identity)
        if (key.isEmpty() || codes[key] == null || codes[key] != code)
            bad("invalid-confirmation-code", "The confirmation code is wrong or was not requested", 401)
        codes.remove(key)
        val user = userByIdentity(identity) ?: User(UUID.randomUUID().toString(), identity).also {
            if (newUsersWithoutLocation) it.locationId = null
            users[it.id] = it
        }
        val token = "stand-in." + UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.id
        return Reply(201, mapOf("jwt" to token, "userId" to user.id,
            "_links" to mapOf("register-user" to mapOf("href" to "users/${user.id}"))))
    }

    private fun bearerTokens(r: Req) = r.header("Authorization").filter { it.startsWith("Bearer ") }.map { it.removePrefix("Bearer ").trim() }

    private fun user(r: Req, id: String): User {
        val u = users[id] ?: bad("unauthorized", "No such user", 401)
        if (bearerTokens(r).none { tokens[it] == id }) bad("unauthorized", "A valid Bearer token for this user is needed", 401)
        return u
    }

    private fun optionalUser(r: Req): User? = bearerTokens(r).firstNotNullOfOrNull { tokens[it] }?.let { users[it] }

    // --- stations ---

    private fun locations(r: Req): Reply {
        val lat = r.query["lat"]?.toDoubleOrNull()
        val lon = r.query["lon"]?.toDoubleOrNull()
        val ids = if (lat != null && lon != null) listOf(Catalog.regionAt(lat, lon).id) else Catalog.regions.map { it.id }
        return Reply(200, mapOf("locations" to ids))
    }

    /** The point searched: lat/lon (or latitude/longitude) in the body, else the User-Agent's client_lat/lon, else Moscow. */
    private fun searchPoint(r: Req): Pair<Double, Double> {
        val b = r.body
        val lat = b.optNum("lat") ?: b.optNum("latitude")
        val lon = b.optNum("lon") ?: b.optNum("longitude")
        if (lat != null && lon != null) return lat to lon
        val ua = r.header("User-Agent").joinToString(" ")
        val uaLat = Regex("client_lat: (-?[0-9.]+)").find(ua)?.groupValues?.get(1)?.toDoubleOrNull()
        val uaLon = Regex("client_lon: (-?[0-9.]+)").find(ua)?.groupValues?.get(1)?.toDoubleOrNull()
        if (uaLat != null && uaLon != null) return uaLat to uaLon
        return 55.7558 to 37.6173
    }

    private fun searches(r: Req): Reply {
        val (lat, lon) = searchPoint(r)
        val list = Catalog.stationsAround(lat, lon).map { s ->
            mapOf("gasStationId" to s.id, "latitude" to s.lat, "longitude" to s.lon, "locationId" to s.locationId,
                "activated" to true, "fuelTypes" to s.kind.fuels, "publicBrand" to s.kind.publicBrand,
                "_embedded" to mapOf("prices" to s.kind.fuels.associateWith { s.price(it) }),
                "availableServices" to if (s.kind.coffee) mapOf("coffee" to emptyMap<String, Any?>()) else null)
        }
        return Reply(200, mapOf("gasStations" to list))
    }

    private fun station(id: String) = Catalog.stationById(id) ?: bad("gas-station-not-found", "No gas station '$id'", 404)

    private fun pumpJson(s: Station, pumpId: String): Map<String, Any?> {
        val n = s.pumpNumber(pumpId) ?: bad("gas-pump-not-found", "No pump '$pumpId' at ${s.id}", 404)
        val busy = fuelings.values.any { it.pumpId == pumpId && !it.done && it.status != null }
        return mapOf("gasPumpId" to pumpId, "vendorGasPumpNumber" to n, "status" to if (busy) "fueling" else "idle",
            "_embedded" to mapOf("supportedFuelTypes" to s.pumpFuels(n)))
    }

    private fun stationJson(s: Station, r: Req): Map<String, Any?> {
        val u = optionalUser(r)
        val options = mutableListOf<Map<String, Any?>>(mapOf("system" to "account", "method" to "balance", "priority" to 0),
            mapOf("system" to ACQUIRING, "method" to "bank-card", "priority" to 10))
        if (r.query["include_card-bindings"] == "true" && u != null) u.cards.forEachIndexed { k, c ->
            options += mapOf("system" to ACQUIRING, "method" to "bank-card", "priority" to 20 + k,
                "extension" to mapOf("type" to "card-binding", "data" to c.json()))
        }
        val prices = s.kind.fuels.associateWith { s.price(it) }
        vendorStations["V${s.number}"] = s
        return mapOf("gasStationId" to s.id, "vendorGasStationId" to "V${s.number}", "gasStationName" to s.kind.name,
            "gasStationType" to "fuel", "brand" to s.kind.brand, "subnet" to s.kind.brand, "address" to s.address,
            "latitude" to s.lat, "longitude" to s.lon, "locationId" to s.locationId, "activated" to true,
            "fuelTypes" to s.kind.fuels, "fuelingLimits" to s.kind.fuels.associateWith { Catalog.limit() },
            "publicBrand" to s.kind.publicBrand, "takeOffMode" to s.kind.takeOffMode,
            "_embedded" to mapOf("pumps" to s.pumpIds().map { pumpJson(s, it) }, "paymentOptions" to options,
                "prices" to prices, "discountPrices" to prices.mapValues { r2(it.value - 0.5) },
                "referencePrices" to prices.mapValues { r2(it.value + 1.0) },
                "fuelTypeNames" to Catalog.fuelNames("en").filterKeys { it in prices },
                "shoppingProducts" to if (s.kind.coffee) Catalog.coffee.map { c ->
                    mapOf("productId" to c.id, "productName" to c.name, "productCategory" to "coffee",
                        "vendorProductId" to "v-${c.id}", "vendorPlaceId" to "place-${s.id}", "vendor" to "coffee-corner",
                        "unit" to "pcs", "price" to c.price, "deleted" to false, "extra" to emptyMap<String, Any?>())
                } else emptyList()))
    }

    // --- users/{id}/... ---

    private fun userCall(r: Req, u: User): Reply {
        val rest = r.seg.drop(2).joinToString("/")
        val s = Req(r.method, r.seg.drop(2), r.query, emptyMap(), r.body)
        when {
            rest == "" && r.method == "PUT" -> {
                val token = bearerTokens(r).first { tokens[it] == u.id }
                return Reply(200, mapOf("jwt" to token, "userId" to u.id))
            }
            rest == "" && r.method == "PATCH" -> { u.locationId = location(r.body.str("locationId")); return ok() }
            rest == "settings" && r.method == "GET" ->
                return Reply(200, Catalog.userSettings(u.locationId, iv, if (u.magnitCard != null) "magnit" else null, carcadeBanner))
            rest == "settings" && r.method == "PATCH" -> { u.locationId = location(r.body.str("locationId")); return ok() }
            rest == "identities" && r.method == "GET" -> return Reply(200, identities(u))
            rest == "identities" && r.method == "PATCH" -> return patchIdentities(r, u)
            rest == "agreement-acceptances" && r.method == "GET" ->
                return Reply(200, mapOf("acceptances" to u.acceptances.values.toList()))
            rest == "agreement-acceptances" && r.method == "POST" -> {
                val type = r.body.str("agreementType")
                val id = r.body.optStr("agreementId")?.takeIf { it.isNotBlank() } ?: "$type-v1"
                u.acceptances[type] = mapOf("agreementId" to id, "accepted" to (r.body["accepted"] as? Boolean ?: true), "agreementType" to type)
                return ok()
            }
            rest == "fuel-groups" -> return Reply(200, mapOf("fuelGroups" to listOf(
                mapOf("unit" to "liters", "tag" to "fuel", "priority" to 1), mapOf("unit" to "packs", "tag" to "fuel-pack", "priority" to 2))))
            rest == "fuel-types" -> return Reply(200, Catalog.fuelGroups())
            rest == "fuel-storage" -> return Reply(200, storage(u, r.query["gasStationId"]))
            rest == "products" -> return Reply(200, products(u, r.query["tags"]))
            rest == "vouchers" && r.method == "GET" -> return Reply(200, mapOf("vouchers" to u.vouchers.map { voucherJson(it) }))
            rest == "vouchers" && r.method == "POST" -> return addVoucher(u, r.body.str("voucherId").trim().uppercase())
            rest == "card-bindings" && r.method == "GET" -> return Reply(200, mapOf("cardBindings" to u.cards.map { it.json() }))
            rest == "card-bindings" && r.method == "POST" -> {
                val card = Card(UUID.randomUUID().toString(), r.body.str("paymentSystemId"),
                    "4276 38** **** %04d".format(random.nextInt(10000)), r.body.str("successUrl"),
                    if (corporateCards) "corporate-card" else "card")
                r.body.str("failUrl")
                u.cards += card
                return Reply(200, mapOf("formUrl" to "${baseUrl()}card-binding-form/${card.id}"))
            }
            rest == "feedback" && r.method == "GET" -> return Reply(200, if (surveys && u.feedback == null) Catalog.survey else emptyMap<String, Any?>())
            rest == "feedback" && r.method == "POST" -> { u.feedback = r.body; return ok() }
            rest == "reports/transactions" -> {
                val offset = (r.query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
                val limit = (r.query["limit"]?.toIntOrNull() ?: 20).coerceAtLeast(0)
                val page = u.transactions.drop(offset).take(limit)
                return Reply(200, mapOf("_embedded" to mapOf("transactions" to page)))
            }
            rest == "order-plans" && r.method == "POST" -> return orderPlan(r, u)
        }
        s.match("DELETE", "card-bindings/{}")?.let { p ->
            if (!u.cards.removeIf { it.id == p[0] }) bad("card-binding-not-found", "No card binding '${p[0]}'", 404)
            return ok()
        }
        s.match("PUT", "magnit-cards/{}")?.let { p ->
            r.body.str("deviceId"); r.body.str("cardNumber")
            if (!p[0].matches(Regex("\\d{13,19}"))) bad("invalid-magnit-card", "A Magnit card number is 13 to 19 digits")
            u.magnitCard = p[0]; return ok()
        }
        s.match("DELETE", "magnit-cards/{}")?.let { p ->
            if (u.magnitCard != p[0]) bad("magnit-card-not-found", "No such Magnit card", 404)
            u.magnitCard = null; return ok()
        }
        s.match("PUT", "orders/{}")?.let { return Reply(200, putOrder(r, u, it[0]).json()) }
        s.match("GET", "orders/{}")?.let { return Reply(200, advance(order(u, it[0])).json()) }
        s.match("POST", "orders/{}/payment-methods/card-binding/{}")?.let { return payOrder(u, it[0], it[1]) }
        (s.match("PUT", "fuelings/{}") ?: s.match("POST", "fuelings/{}"))?.let { return createFueling(r, u, it[0], r.method == "PUT") }
        (s.match("GET", "fuelings/{}") ?: s.match("GET", "inplace-fuelings/{}"))?.let {
            val f = fueling(u, it[0])
            failFuelings?.let { code -> if (!f.done) { patchFueling(f, "failed"); f.errorCode = code } }
            return Reply(200, advance(f).json())
        }
        (s.match("PATCH", "fuelings/{}") ?: s.match("PATCH", "inplace-fuelings/{}"))?.let {
            patchFueling(fueling(u, it[0]), r.body.str("status")); r.body.str("brand"); return ok()
        }
        s.match("PUT", "shopping-orders/{}")?.let { return Reply(200, putShopOrder(r, u, it[0]).json()) }
        s.match("GET", "shopping-orders/{}")?.let { return Reply(200, advance(shopOrder(u, it[0])).json()) }
        s.match("PATCH", "shopping-orders/{}")?.let { return patchShopOrder(r, shopOrder(u, it[0])) }
        bad("not-found", "No route for ${r.method} /${r.seg.joinToString("/")}", 404)
    }

    private fun location(id: String) = Catalog.regions.firstOrNull { it.id == id }?.id ?: bad("unknown-location", "No location '$id'")

    private fun identities(u: User): Map<String, Any?> {
        val list = mutableListOf<Map<String, Any?>>()
        val phone = u.identity.removePrefix("phone:")
        list += mapOf("identityType" to if ('@' in phone) "email" else "phone", "identityValue" to phone)
        u.email?.let { list += mapOf("identityType" to "email", "identityValue" to it) }
        u.playerId?.let { list += mapOf("identityType" to "onesignal", "identityValue" to it) }
        u.magnitCard?.let { list += mapOf("identityType" to "magnit-card", "identityValue" to it, "extra" to mapOf("panMask" to "**** ${it.takeLast(4)}")) }
        return mapOf("_embedded" to mapOf("identities" to list))
    }

    private fun patchIdentities(r: Req, u: User): Reply {
        val email = r.body.optStr("email")
        val player = r.body.optStr("playerId")
        if (email == null && player == null) bad("invalid-request", "Neither email nor playerId given")
        if (email != null) {
            if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) bad("invalid-email", "'$email' is not an e-mail address")
            if (users.values.any { it !== u && it.email.equals(email, true) }) bad("email-already-used", "The e-mail belongs to another user", 409)
            u.email = email
        }
        if (player != null) u.playerId = player
        return Reply(200, identities(u))
    }

    private fun storage(u: User, stationId: String?): Map<String, Any?> {
        val only = stationId?.let { Catalog.stationById(it)?.kind?.fuels }
        val fuels = (u.balance.keys + u.reserved.keys + u.digital.keys).filter { only == null || it in only }.sorted()
        return mapOf("_embedded" to mapOf("fuelStorageItems" to fuels.map { f ->
            mapOf("userId" to u.id, "fuelType" to f, "ownAmount" to r2((u.balance[f] ?: 0.0) + (u.reserved[f] ?: 0.0)),
                "bonusesAmount" to 0.0, "reservedAmount" to (u.reserved[f] ?: 0.0), "getAvailableAmount" to (u.balance[f] ?: 0.0),
                "digitalLiters" to mapOf("app" to (u.digital[f] ?: 0.0)), "locationId" to u.locationId)
        }))
    }

    private fun products(u: User, tags: String?): Map<String, Any?> {
        val wanted = tags?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        val payment = listOf(mapOf("system" to ACQUIRING, "method" to "bank-card", "priority" to 10)) +
            u.cards.mapIndexed { k, c -> mapOf("system" to ACQUIRING, "method" to "bank-card", "priority" to 20 + k,
                "extension" to mapOf("type" to "card-binding", "data" to c.json())) }
        val list = Catalog.products.filter { wanted.isEmpty() || it.tag in wanted }.map { p ->
            mapOf("productId" to p.id, "version" to 1L, "tags" to listOf(p.tag), "locationId" to u.locationId,
                "offeredPrices" to listOf(mapOf("amount" to p.price, "currency" to CURRENCY)),
                "referencePrices" to listOf(mapOf("amount" to r2(p.price * 1.05), "currency" to CURRENCY)),
                "skus" to listOf(mapOf("skuId" to p.fuel, "skuType" to "fuel", "quantity" to p.liters)),
                "extra" to mapOf("min" to p.min, "max" to p.max, "priority" to p.priority, "defaultAmount" to p.defaultAmount,
                    "averagePrice" to r2(p.price / p.liters), "images" to emptyMap<String, String>()),
                "paymentOptions" to payment)
        }
        return mapOf("_embedded" to mapOf("products" to list))
    }

    // --- vouchers, plans, orders ---

    private fun voucherJson(v: VoucherDef): Map<String, Any?> = mapOf("voucherId" to v.code, "promoId" to v.promoId,
        "promoDesc" to v.desc, "fuelType" to v.fuelType, "amount" to v.liters, "locationId" to "msk_mo")

    private fun addVoucher(u: User, code: String): Reply {
        val v = Catalog.vouchers.firstOrNull { it.code == code } ?: bad("voucher-not-found", "Voucher '$code' does not exist", 404)
        if (u.transactions.any { it["txType"] == "bonus" && (it["extra"] as Map<*, *>)["promoId"] == v.promoId } || v in u.vouchers)
            bad("voucher-already-used", "Voucher '$code' was already used", 409)
        u.vouchers += v
        if (v.liters != null && v.fuelType != null) {
            u.add(u.digital, v.fuelType, v.liters)
            tx(u, "bonus", "add", v.fuelType, v.liters, mapOf("promoId" to v.promoId, "fuelType" to v.fuelType, "unit" to "liters"))
        }
        return Reply(200, voucherJson(v))
    }

    private fun discountVoucher(id: String?): VoucherDef? {
        if (id.isNullOrBlank()) return null
        val v = Catalog.vouchers.firstOrNull { it.code == id.uppercase() } ?: bad("voucher-not-found", "Voucher '$id' does not exist", 404)
        if (v.discount == null) bad("voucher-not-applicable", "Voucher '$id' gives liters, not a discount")
        return v
    }

    private fun product(item: Map<String, Any?>): Product {
        val id = item.str("productId")
        return Catalog.products.firstOrNull { it.id == id } ?: bad("product-not-found", "No product '$id'", 404)
    }

    private fun orderPlan(r: Req, u: User): Reply {
        val item = r.body.obj("item")
        val p = product(item)
        val qty = item.num("quantity")
        val v = discountVoucher(r.body.optStr("voucherId"))
        val total = r2(p.price * qty * (1 - (v?.discount ?: 0.0)))
        val sku = mapOf("skuId" to p.fuel, "skuType" to "fuel", "quantity" to p.liters,
            "extra" to v?.let { mapOf("discountPercent" to r2(it.discount!! * 100)) })
        return Reply(200, mapOf("currency" to CURRENCY, "totalAmount" to total, "voucherId" to (v?.code ?: ""),
            "item" to mapOf("currency" to CURRENCY, "productId" to p.id, "productVersion" to 1L, "quantity" to qty,
                "totalItemPrice" to total, "skus" to listOf(sku), "filteredSkus" to emptyList<Any>())))
    }

    private fun putOrder(r: Req, u: User, id: String): Order {
        orders[id]?.let { if (it.user === u) return it else bad("order-exists", "Order id taken", 409) }
        val item = r.body.obj("item")
        val p = product(item)
        val qty = item.num("quantity")
        if (qty <= 0) bad("invalid-quantity", "The quantity must be positive")
        val v = discountVoucher(r.body.optStr("voucherId"))
        return Order(id, u, p, qty, r2(p.price * qty * (1 - (v?.discount ?: 0.0))), v).also { orders[id] = it }
    }

    private fun order(u: User, id: String) = orders[id]?.takeIf { it.user === u } ?: bad("order-not-found", "No order '$id'", 404)
    private fun card(u: User, id: String?) = u.cards.firstOrNull { it.id == id } ?: bad("card-binding-not-found", "No card binding '$id'", 404)

    private fun payOrder(u: User, orderId: String, cardId: String): Reply {
        val o = order(u, orderId)
        val c = card(u, cardId)
        if (o.status != "created") bad("order-already-paid", "The order is already paid", 409)
        failOrders?.let { bad(it, "The order can't be paid now", 409) }
        if (o.total > 0 && !approvePayments) bad(CARD_DECLINED, "The bank declined the payment", 402)
        o.card = c
        o.status = "payment"
        return ok()
    }

    private fun advance(o: Order): Order {
        if (o.status == "payment") {
            o.status = "executed"
            o.user.add(o.user.balance, o.product.fuel, o.liters)
            o.voucher?.let { o.user.vouchers.remove(it) }
            tx(o.user, "purchase", "add", o.product.id, o.liters, mapOf("fuelType" to o.product.fuel, "unit" to "liters",
                "totalCost" to o.total, "paymentSystem" to ACQUIRING, "paymentMethod" to "card-binding",
                "cardNumberPan" to o.card?.pan, "promoId" to o.voucher?.promoId), receipt = true)
        }
        return o
    }

    // --- fuelings ---

    private fun createFueling(r: Req, u: User, id: String, create: Boolean): Reply {
        if (create) fuelings[id]?.let { if (it.user === u) return Reply(200, mapOf("fueling" to it.json())) }
        val b = r.body
        val st = station(b.str("gasStationId"))
        val pumpId = b.str("gasPumpId")
        val n = st.pumpNumber(pumpId) ?: bad("gas-pump-not-found", "No pump '$pumpId' at ${st.id}", 404)
        val fuel = b.str("fuelType")
        if (fuel !in st.pumpFuels(n)) bad("fuel-type-not-supported", "Pump $n has no $fuel")
        val total = b.num("totalLiters")
        val bal = b.obj("balanceLiters").num("liters")
        val dig = b.obj("digitalLiters").num("liters")
        val paid = b.obj("paidLiters")
        val paidL = paid.num("liters"); val cost = paid.num("cost"); val price = paid.num("price")
        val pay = b.obj("paymentDetails")
        b.str("locationId")
        if (total <= 0 || total > 100 || bal < 0 || dig < 0 || paidL < 0) bad("invalid-amount", "Liters must be within 0..100")
        if (bal > (u.balance[fuel] ?: 0.0) + 1e-6) bad("insufficient-balance", "Not enough $fuel on the balance")
        if (dig > (u.digital[fuel] ?: 0.0) + 1e-6) bad("insufficient-digital-liters", "Not enough digital $fuel")
        val byCard = cost > 0 || paidL > 0
        if (byCard) card(u, pay.optStr("cardBindingId"))
        val f = Fueling(id, u, st, pumpId, fuel, total, bal, dig, paidL, cost, price,
            if (byCard) pay.optStr("paymentSystem") ?: ACQUIRING else "account",
            if (byCard) pay.optStr("paymentMethod") ?: "card-binding" else "balance")
        if (!create) return Reply(200, mapOf("fueling" to f.apply { status = null; actual = total }.json()))
        if (pumpsTaken || fuelings.values.any { it.pumpId == pumpId && !it.done }) bad("gas-pump-busy", "Pump $n is busy", 409)
        if (byCard && cost > 0 && !approvePayments) bad(CARD_DECLINED, "The bank declined the payment", 402)
        u.add(u.balance, fuel, -bal); u.add(u.reserved, fuel, bal); u.add(u.digital, fuel, -dig)
        fuelings[id] = f
        return Reply(200, mapOf("fueling" to f.json(),
            "paymentResult" to if (byCard) mapOf("errorCode" to 0, "errorMessage" to "approved") else null))
    }

    private fun fueling(u: User, id: String) = fuelings[id]?.takeIf { it.user === u } ?: bad("fueling-not-found", "No fueling '$id'", 404)

    private fun advance(f: Fueling): Fueling {
        when (f.status) {
            "started" -> { f.status = "filling"; f.actual = r2(f.amount / 2) }
            "filling" -> complete(f)
        }
        return f
    }

    private fun complete(f: Fueling) {
        val u = f.user
        f.status = "completed"; f.actual = f.amount
        u.add(u.reserved, f.fuelType, -f.balanceL)
        u.vouchers.removeIf { it.liters != null && (u.digital[it.fuelType] ?: 0.0) <= 0.0 }
        val n = f.station.pumpNumber(f.pumpId)
        tx(u, "fueling", "subtract", f.fuelType, f.amount, mapOf("gasStationAddress" to f.station.address,
            "gasStationName" to f.station.kind.name, "gasPumpNumber" to n.toString(), "gasPumpId" to f.pumpId,
            "gasStationId" to f.station.id, "price" to f.station.price(f.fuelType), "totalAmount" to f.amount,
            "latitude" to f.station.lat, "longitude" to f.station.lon, "locationId" to f.station.locationId,
            "fuelType" to f.fuelType, "paymentSystem" to f.paySystem, "paymentMethod" to f.payMethod,
            "fuelingType" to if (f.cost > 0) "money" else "liters", "unit" to "liters", "totalCost" to f.cost,
            "totalVendorCost" to f.cost, "vendorPrice" to f.price), receipt = true)
    }

    private fun patchFueling(f: Fueling, status: String) {
        if (f.done) bad("fueling-finished", "The fueling is already ${f.status}", 409)
        when (status) {
            "cancelled", "failed" -> {
                val u = f.user
                u.add(u.reserved, f.fuelType, -f.balanceL); u.add(u.balance, f.fuelType, f.balanceL); u.add(u.digital, f.fuelType, f.digitalL)
                f.status = status
            }
            "completed" -> complete(f)
            "started", "filling" -> f.status = status
            else -> bad("invalid-status", "Unknown status '$status'")
        }
    }

    // --- shopping (coffee) orders ---

    private fun putShopOrder(r: Req, u: User, id: String): ShopOrder {
        shopOrders[id]?.let { if (it.user === u) return it else bad("order-exists", "Order id taken", 409) }
        // The app names the station by its vendor id (vendorGasStationId) here, falling back to the station id.
        val st = r.body.str("gasStationId").let { id -> vendorStations[id] ?: station(id) }
        if (!st.kind.coffee) bad("shopping-not-available", "No coffee at ${st.id}")
        card(u, r.body.str("cardBindingId"))
        @Suppress("UNCHECKED_CAST")
        val items = (r.body["items"] as? List<Map<String, Any?>>)?.takeIf { it.isNotEmpty() } ?: bad("invalid-request", "No items")
        val lines = items.map { i ->
            val c = Catalog.coffee.firstOrNull { it.id == i.str("productId") } ?: bad("product-not-found", "No product '${i["productId"]}'", 404)
            val q = i.num("quantity").toInt().coerceAtLeast(1)
            mapOf("productId" to c.id, "vendorProductId" to "v-${c.id}", "productName" to c.name, "unit" to "pcs", "price" to c.price, "quantity" to q)
        }
        val total = r2(lines.sumOf { (it["price"] as Double) * (it["quantity"] as Int) })
        if (total > 0 && !approvePayments) bad(CARD_DECLINED, "The bank declined the payment", 402)
        return ShopOrder(id, u, st, r.body.optStr("fuelingId"), lines, total).also { shopOrders[id] = it }
    }

    private fun shopOrder(u: User, id: String) = shopOrders[id]?.takeIf { it.user === u } ?: bad("order-not-found", "No shopping order '$id'", 404)

    private fun advance(o: ShopOrder): ShopOrder {
        val next = mapOf("new" to "ready-to-send", "sent" to "executed", "executed" to "completed")[o.status] ?: return o
        o.status = next
        o.updatedAt = System.currentTimeMillis()
        if (next == "completed") tx(o.user, "shop", "subtract", o.items.first()["productId"] as String, o.total,
            mapOf("items" to o.items, "totalCost" to o.total, "gasStationId" to o.station.id, "gasStationName" to o.station.kind.name,
                "gasStationAddress" to o.station.address, "vendorOrderId" to "v-${o.id.take(8)}", "unit" to "RUB",
                "paymentSystem" to ACQUIRING, "paymentMethod" to "card-binding"), receipt = true)
        return o
    }

    private fun patchShopOrder(r: Req, o: ShopOrder): Reply {
        val cancel = "cancel" in r.contentType
        if (!cancel && "place-order" !in r.contentType) bad("invalid-request", "Content-Type must be vnd.place-order or vnd.cancel")
        if (o.status !in setOf("new", "ready-to-send")) bad("order-not-changeable", "The order is already ${o.status}", 409)
        o.status = if (cancel) "cancelled" else "sent"
        o.updatedAt = System.currentTimeMillis()
        return ok()
    }

    private fun tx(u: User, type: String, side: String, productId: String, amount: Double, extra: Map<String, Any?>,
                   receipt: Boolean = false) {
        val id = UUID.randomUUID().toString()
        u.transactions.add(0, mapOf("txItemId" to id, "productId" to productId, "amount" to amount,
            "txSide" to side, "txType" to type, "updatedAt" to System.currentTimeMillis(),
            "extra" to if (receipt) extra + ("receiptUrl" to "${baseUrl()}receipts/$id") else extra))
    }

    /** The receipt page of a transaction: station, fuel, liters and price or the items, total, time. */
    private fun receipt(id: String): String {
        val t = users.values.flatMap { it.transactions }.firstOrNull { it["txItemId"] == id && "receiptUrl" in (it["extra"] as Map<*, *>) }
            ?: bad("receipt-not-found", "No receipt '$id'", 404)
        val x = t["extra"] as Map<*, *>
        val total = x["totalCost"] as Double
        val liters = (t["amount"] as Double).takeIf { x["unit"] == "liters" }
        val lines = listOfNotNull(
            x["gasStationName"]?.let { "Station: $it, ${x["gasStationAddress"]}" },
            x["fuelType"]?.let { "Fuel: ${Catalog.fuelName(it as String)}" },
            liters?.let { "Liters: $it L at ${x["vendorPrice"] ?: r2(total / it)} $CURRENCY/L" },
            (x["items"] as? List<*>)?.let { l -> "Items: " + l.joinToString { (it as Map<*, *>).let { i -> "${i["productName"]} x${i["quantity"]}" } } },
            "Total: $total $CURRENCY",
            "Time: ${java.time.Instant.ofEpochMilli(t["updatedAt"] as Long)}")
        return "<html><body><h3>Receipt</h3><p>${lines.joinToString("<br>")}</p></body></html>"
    }

    fun addBalance(userId: String, fuelType: String, liters: Double) {
        val u = users[userId] ?: throw IllegalArgumentException("No user $userId")
        u.add(u.balance, fuelType, liters)
        tx(u, "correction", if (liters >= 0) "add" else "subtract", fuelType, kotlin.math.abs(liters), mapOf("fuelType" to fuelType, "unit" to "liters"))
    }

    fun feedbackOf(userId: String): Map<String, Any?>? = users[userId]?.feedback
}
