// Stand-in for the app's back end (the real one can't be had): a plain HTTP server on 127.0.0.1
// (JDK com.sun.net.httpserver, JSON through Moshi's generic Map/List adapters) that answers the
// calls of the app's Api.kt from the in-memory state in Backend.kt. Point the app at it with the
// system property turbo.api.url = url. A test starts it itself, reads the sign-in code with
// lastCode(phone) (it is also printed as "CODE <phone> <code>") and may approve card payments with
// approvePayments(true); without that every card payment is declined ("card-declined", HTTP 402).
// The other test switches (serviceDown, unsupportedVersion, corporateCards, newUsersWithoutLocation,
// failFuelings, failOrders, stationsDown, searchesDown, carcadeBanner, surveys, pumpsTaken) are methods below too, all off by default.
package stubs.backend

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object Json {
    private val adapter: JsonAdapter<Any> = Moshi.Builder().build().adapter(Any::class.java)
    fun parse(text: String): Any? = if (text.isBlank()) null else adapter.fromJson(text)
    fun write(value: Any?): String = adapter.toJson(value)
}

class BackendServer(private val port: Int = 0) {
    private val backend = Backend { url }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:<port>/" once started. */
    val url: String get() = "http://127.0.0.1:${server?.address?.port ?: port}/"

    /** Binds 127.0.0.1 only and returns the bound port. */
    fun start(): Int {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val ex = Executors.newFixedThreadPool(8) { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { serve(it) }
        s.start()
        server = s
        executor = ex
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /** The last confirmation code sent to this phone ("+79991234567", "79991234567" or "phone:+7…"), or null. */
    fun lastCode(phone: String): String? = synchronized(backend) { backend.lastCode(phone) }

    /** Card payments are declined until a test calls this with true; nothing else turns it on. */
    fun approvePayments(approve: Boolean) { backend.approvePayments = approve }

    /** While on, every call answers 503 "service-unavailable". Off by default; a test turns it off again. */
    fun serviceDown(down: Boolean) { backend.serviceDown = down }

    /** While on, every call answers 403 "unsupported-app-version". Off by default; a test turns it off again. */
    fun unsupportedVersion(on: Boolean) { backend.unsupportedVersion = on }

    /** While on, cards bound through POST users/{id}/card-bindings are corporate cards. Off by default. */
    fun corporateCards(on: Boolean) { backend.corporateCards = on }

    /** While on, users created by a sign-in have no location until the app sets one. Off by default. */
    fun newUsersWithoutLocation(on: Boolean) { backend.newUsersWithoutLocation = on }

    /** While non-null, every GET of a fueling not yet finished fails it with this extra.errorCode. Null by default. */
    fun failFuelings(errorCode: String?) { backend.failFuelings = errorCode }

    /** While non-null, paying an order fails with this error (HTTP 409). Null by default. */
    fun failOrders(errorCode: String?) { backend.failOrders = errorCode }

    /** While on, GET gas-stations/{id} (the station ping) answers 503 "service-unavailable". Off by default. */
    fun stationsDown(on: Boolean) { backend.stationsDown = on }

    /** While on, POST gas-stations-searches (the map's station search) answers 503 "service-unavailable". Off by default. */
    fun searchesDown(on: Boolean) { backend.searchesDown = on }

    /** While on, users/{id}/settings' defaults carry the "carcade" map banner. Off by default. */
    fun carcadeBanner(on: Boolean) { backend.carcadeBanner = on }

    /** While on, a user who has posted no feedback yet gets the survey from GET users/{id}/feedback. Off by default. */
    fun surveys(on: Boolean) { backend.surveys = on }

    /**
     * While on, every pump is taken by another driver just after the station was loaded: the pump check
     * (GET gas-stations/{id}/gas-pumps/{id}) answers "fueling" and a new fueling gets 409 "gas-pump-busy",
     * while the station itself still lists its pumps idle. Off by default.
     */
    fun pumpsTaken(on: Boolean) { backend.pumpsTaken = on }

    /** The user id signed in with this phone, or null. */
    fun userIdOf(phone: String): String? = synchronized(backend) { backend.userByIdentity(phone)?.id }

    /** Puts own (balance) liters of a fuel type on a user's account, as a correction. */
    fun addBalance(userId: String, fuelType: String, liters: Double) = synchronized(backend) { backend.addBalance(userId, fuelType, liters) }

    /** The feedback answers a user posted, or null. */
    fun feedbackOf(userId: String): Map<String, Any?>? = synchronized(backend) { backend.feedbackOf(userId) }

    private fun serve(ex: HttpExchange) {
        ex.use {
            val reply = try {
                val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                @Suppress("UNCHECKED_CAST")
                val body = try { Json.parse(text) as? Map<String, Any?> } catch (e: Exception) {
                    throw ApiError(400, "invalid-json", "The body is not JSON")
                } ?: emptyMap()
                val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                val seg = ex.requestURI.path.split('/').filter { it.isNotEmpty() }
                val req = Req(ex.requestMethod.uppercase(), seg, query, ex.requestHeaders, body)
                synchronized(backend) { backend.handle(req) }
            } catch (e: ApiError) {
                Reply(e.status, mapOf("error" to e.error, "message" to e.message))
            } catch (e: Exception) {
                Reply(500, mapOf("error" to "internal", "message" to (e.message ?: e.toString())))
            }
            reply.location?.let { ex.responseHeaders.add("Location", it) }
            if (reply.body == null) {
                ex.sendResponseHeaders(reply.status, -1)
            } else {
                val page = reply.body as? String // a receipt page
                val bytes = (page ?: Json.write(reply.body)).toByteArray(Charsets.UTF_8)
                ex.responseHeaders.add("Content-Type", if (page != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
                ex.sendResponseHeaders(reply.status, bytes.size.toLong())
                ex.responseBody.write(bytes)
            }
        }
    }
}

/** Starts the stand-in on the port given as the first argument (default 8080) and blocks. */
fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8080)
    server.start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("Back-end stand-in listening on ${server.url}")
    while (true) Thread.sleep(Long.MAX_VALUE)
}
