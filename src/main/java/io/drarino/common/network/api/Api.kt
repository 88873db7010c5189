/*
 * Declares the REST endpoints as a Retrofit interface. create() joins a given OkHttpClient with a
 * Moshi converter that also handles sealed types and with an RxJava 3 call adapter. Each method
 * therefore returns a Single that sends its request only when subscribed and emits either the
 * decoded body or an error. Calls whose reply body is not used decode into EmptyResponse. Several
 * methods share one URL and differ only in their vendor Content-Type header, so picking the right
 * method matters as much as picking the path.
 */
package io.drarino.common.network.api

import com.squareup.moshi.Moshi
import dev.zacsweers.moshix.sealed.reflect.MoshiSealedJsonAdapterFactory
import io.drarino.common.network.entities.ConfirmationCodes
import io.drarino.common.network.entities.FuelingInplaceResponse
import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.FuelingStatusPatch
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.GasStationPump
import io.drarino.common.network.entities.GasStationSearches
import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.MagnitCardPutParams
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingOrderPut
import io.drarino.common.network.entities.Tokens
import io.drarino.common.network.entities.UserAcceptance
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindingPost
import io.drarino.common.network.entities.UserCardBindingResult
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFeedbackGet
import io.drarino.common.network.entities.UserFeedbackPut
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserIdentitiesPatch
import io.drarino.common.network.entities.UserLocationPatch
import io.drarino.common.network.entities.UserOrder
import io.drarino.common.network.entities.UserOrderPlan
import io.drarino.common.network.entities.UserOrderPlanPost
import io.drarino.common.network.entities.UserOrderPut
import io.drarino.common.network.entities.UserProducts
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserSettingsPatch
import io.drarino.common.network.entities.UserTransactions
import io.drarino.common.network.entities.UserVoucher
import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.network.entities.UserVoucherPost
import io.reactivex.rxjava3.core.Single
import java.util.UUID
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface Api {

    companion object {
        /**
         * Every call builds a new Moshi and Retrofit, so separate Api instances share only the
         * client they are given.
         */
        fun create(client: OkHttpClient): Api {

            // The sealed adapter factory lets Moshi decode suitably annotated sealed-class
            // hierarchies by reflection; without it, such response types would have no adapter.
            val moshi = Moshi.Builder()
                .add(MoshiSealedJsonAdapterFactory())
                .build()

            // The base URL comes from the system property turbo.api.url, with a built-in fallback.
            // Retrofit rejects a base URL whose path does not end in '/', and every relative path
            // below, such as "locations", is appended after that slash.
            val retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("turbo.api.url", "https://api.service.example/"))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .client(client)
                .build()

            // The proxy validates each method's annotations lazily, so a bad annotation fails on
            // the first call to that method, not here.
            return retrofit.create(Api::class.java)
        }
    }

    @GET("locations")
    fun getLocations(): Single<Locations>

    /**
     * Same path as getLocations, with coordinates appended as query parameters, e.g.
     * locations?lat=55.75&lon=37.61.
     */
    @GET("locations")
    fun getLocationsByCoordinates(@Query("lat") lat: Double, @Query("lon") lon: Double): Single<Locations>

    /**
     * Kotlin fills in the default at the call site, so getLocalization("en") requests
     * localizations?lang=en&platform=android and decodes a flat key-to-text map.
     */
    @GET("localizations")
    fun getLocalization(@Query("lang") lang: String, @Query("platform") platform: String = "android"): Single<Map<String,String>>

    @GET("users/anonymous/storage/i18n-fuel-types/{locale}")
    fun getLocalizationFuelTypes(@Path("locale") locale: String): Single<Map<String,String>>

    @Headers("Content-Type: application/vnd.refresh-token-seed+json")
    @PATCH("tokens")
    fun patchTokens(): Single<EmptyResponse>

    /**
     * Because href is marked encoded, its slashes stay path separators: "users/abc/reg" yields PUT
     * {base}users/abc/reg. An href that begins with '/' resolves against the host root and drops
     * the base path.
     */
    @PUT("{href}")
    fun register(@Header("Authorization") auth: String, @Path("href", encoded = true) href: String): Single<Tokens>

    /**
     * Sends an empty POST body; the explicit Authorization header is the only argument.
     */
    @POST("tokens")
    fun postTokens(@Header("Authorization") auth: String): Single<Tokens>

    @GET("settings")
    fun getSettings(): Single<GasStationSettings>


    // Vouchers

    @POST("users/{userId}/vouchers")
    fun postUserVoucher(@Path("userId") userId: String, @Body post: UserVoucherPost): Single<UserVoucher>

    /**
     * Reads the vouchers list on the same path that postUserVoucher posts a single voucher to.
     */
    @GET("users/{userId}/vouchers")
    fun getUserVouchers(@Path("userId") userId: String): Single<UserVoucherList>


    // Gas Stations

    @Headers("Content-Type: application/vnd.filters+json")
    @POST("gas-stations-searches")
    fun postGasStationsSearches(@Body request: Any): Single<GasStationSearches>

    /**
     * The fixed include_card-bindings query stays in the template, and Retrofit appends ping after
     * it, e.g. gas-stations/42?include_card-bindings=true&ping=false; ping is sent on every call.
     */
    @GET("gas-stations/{gasStationId}?include_card-bindings=true")
    fun gasGasStation(@Path("gasStationId") gasStationId: String, @Query("ping") ping: Boolean = false): Single<GasStation>

    /**
     * A GET has no body, so Retrofit sends this Content-Type as a plain request header.
     */
    @Headers("Content-Type: application/vnd.filters+json")
    @GET("gas-stations/{stationId}/gas-pumps/{pumpId}")
    fun getGasPump(@Path("stationId") stationId: String, @Path("pumpId") pumpId: String): Single<GasStationPump>


    // Identity

    @Headers("Content-Type: application/vnd.onesignal-identity+json")
    @PATCH("users/{userId}/identities")
    fun patchUserPlayerId(@Path("userId") userId: String, @Body patch: UserIdentitiesPatch): Single<UserIdentities>

    /**
     * Same URL and body type as patchUserPlayerId; the two requests differ only in their
     * Content-Type.
     */
    @Headers("Content-Type: application/vnd.email-identity+json")
    @PATCH("users/{userId}/identities")
    fun patchUserEmail(@Path("userId") userId: String, @Body patch: UserIdentitiesPatch): Single<UserIdentities>

    /**
     * Reads the identities collection that both identity PATCH calls modify.
     */
    @GET("users/{userId}/identities")
    fun getUserIdentities(@Path("userId") userId: String): Single<UserIdentities>


    // Settings

    @Headers("Content-Type: application/vnd.update-preferences+json")
    @PATCH("users/{userId}/settings")
    fun patchUserSettings(@Path("userId") userId: String, @Body patch: UserSettingsPatch): Single<EmptyResponse>

    /**
     * Reads settings back as UserSettings; patchUserSettings returns only EmptyResponse, so fresh
     * values come from this call.
     */
    @GET("users/{userId}/settings")
    fun getUserSettings(@Path("userId") userId: String): Single<UserSettings>


    // Location

    @Headers("Content-Type: application/vnd.set-user-location+json")
    @PATCH("users/{userId}")
    fun patchUserLocation(@Path("userId") userId: String, @Body patch: UserLocationPatch): Single<EmptyResponse>


    // Fuel Groups

    @GET("users/{userId}/fuel-groups")
    fun getUserFuelGroups(@Path("userId") userId: String): Single<UserFuelGroups>


    // Fuel Storage

    @GET("users/{userId}/fuel-storage")
    fun getUserFuelStorage(@Path("userId") userId: String): Single<UserFuelStorage>

    /**
     * Same path as getUserFuelStorage, narrowed by a gasStationId query parameter.
     */
    @GET("users/{userId}/fuel-storage")
    fun getUserStationStorage(@Path("userId") userId: String, @Query("gasStationId") gasStationId: String): Single<UserFuelStorage>


    // Products

    @GET("users/{userId}/products")
    fun getUserProducts(@Path("userId") userId: String, @Query("tags", encoded = true) tags: String? = null, @Query("locationId") locationId: String = "msk_mo"): Single<UserProducts>


    // Fuel Types

    @GET("users/{userId}/fuel-types")
    fun getUserFuelTypes(@Path("userId") userId: String): Single<Map<String,List<String>>>


    // Card Bindings

    @POST("users/{userId}/card-bindings")
    fun postUserCardBinding(@Path("userId") userId: String, @Body post: UserCardBindingPost): Single<UserCardBindingResult>

    /**
     * Lists bindings; the IDs here are the cardBindingId values that deleteUserCardBinding and
     * postUserOrderPayment take.
     */
    @GET("users/{userId}/card-bindings")
    fun getUserCardsBindings(@Path("userId") userId: String): Single<UserCardBindings>

    /**
     * Reply content is discarded into EmptyResponse; success is signalled only by the Single
     * completing without error.
     */
    @DELETE("users/{userId}/card-bindings/{cardBindingId}")
    fun deleteUserCardBinding(@Path("userId") userId: String, @Path("cardBindingId") cardBindingId: String): Single<EmptyResponse>


    // Magnit Cards

    @PUT("users/{userId}/magnit-cards/{cardNumber}")
    fun putMagnitCard(@Path("userId") userId: String, @Path("cardNumber") cardNumber: String, @Body put: MagnitCardPutParams): Single<EmptyResponse>

    /**
     * Addresses the card by its number in the path, just as putMagnitCard does.
     */
    @DELETE("users/{userId}/magnit-cards/{cardNumber}")
    fun deleteMagnitCard(@Path("userId") userId: String, @Path("cardNumber") cardNumber: String): Single<EmptyResponse>


    // Transactions/Reports

    @GET("users/{userId}/reports/transactions")
    fun getUserTransactions(@Path("userId") userId: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Single<UserTransactions>

    /**
     * The vendor Content-Type is the only header-level signal of the operation on this POST.
     */
    @Headers("Content-Type: application/vnd.order-to-plan+json")
    @POST("users/{userId}/order-plans")
    fun postUserOrderPlan(@Path("userId") userId: String, @Body body: UserOrderPlanPost): Single<UserOrderPlan>

    // Feedback

    @GET("users/{userId}/feedback")
    fun getUserFeedback(@Path("userId") userId: String): Single<UserFeedbackGet>

    /**
     * Sends a POST with a UserFeedbackPut body to the same path that getUserFeedback reads.
     */
    @POST("users/{userId}/feedback")
    fun puUserFeedback(@Path("userId") userId: String, @Body params: UserFeedbackPut): Single<EmptyResponse>


    // Session

    @POST("protected-confirmation-codes")
    fun postConfirmationCodes(@Body params: ConfirmationCodes): Single<EmptyResponse>


    /**
     * Returns the stored acceptances; postAgreementAcceptance adds one at the same path.
     */
    @GET("users/{userId}/agreement-acceptances")
    fun getUserAcceptances(@Path("userId") userId: String): Single<UserAcceptances>

    @POST("users/{userId}/agreement-acceptances")
    fun postAgreementAcceptance(@Path("userId") userId: String, @Body post: UserAcceptance): Single<EmptyResponse>


    /**
     * The caller chooses orderId; getUserOrder and postUserOrderPayment then reach the same order
     * through that ID.
     */
    @PUT("users/{userId}/orders/{orderId}")
    @Headers("Content-Type: application/vnd.new-order+json")
    fun putUserOrder(@Path("userId") userId: String, @Path("orderId") orderId: String, @Body params: UserOrderPut): Single<UserOrder>

    @GET("users/{userId}/orders/{orderId}")
    fun getUserOrder(@Path("userId") userId: String, @Path("orderId") orderId: String): Single<UserOrder>

    /**
     * Sends an empty POST; the card to pay with is given only by cardBindingId in the path.
     */
    @POST("users/{userId}/orders/{orderId}/payment-methods/card-binding/{cardBindingId}")
    fun postUserOrderPayment(@Path("userId") userId: String, @Path("orderId") orderId: String, @Path("cardBindingId") cardBindingId: String): Single<EmptyResponse>




    @GET("users/{userId}/fuelings/{fuelingId}")
    fun getFueling(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String): Single<FuelingSession>

    /**
     * Mirrors getFueling on the inplace-fuelings path and decodes to the same FuelingSession type.
     */
    @GET("users/{userId}/inplace-fuelings/{fuelingId}")
    fun getFuelingInplace(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String): Single<FuelingSession>

    /**
     * Shares URL, Content-Type and body type with postFuelingMixed; only the HTTP method differs,
     * and here the caller must supply fuelingId.
     */
    @Headers("Content-Type: application/vnd.composite-fueling+json")
    @PUT("users/{userId}/fuelings/{fuelingId}")
    fun putFuelingMixed(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String, @Body params: FuelingMixedPut): Single<FuelingInplaceResponse>

    /**
     * Changes status with a FuelingStatusPatch; patchFuelingInplace does the same on the
     * inplace-fuelings path.
     */
    @Headers("Content-Type: application/vnd.update-status+json")
    @PATCH("users/{userId}/fuelings/{fuelingId}")
    fun patchFueling(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String, @Body params: FuelingStatusPatch): Single<EmptyResponse>

    /**
     * If fuelingId is omitted, a new random UUID is made on every call, so calling again creates a
     * request with a different ID. Resubscribing to the same Single reuses the same call, and
     * therefore the same URL.
     */
    @Headers("Content-Type: application/vnd.composite-fueling+json")
    @POST("users/{userId}/fuelings/{fuelingId}")
    fun postFuelingMixed(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String = UUID.randomUUID().toString(), @Body params: FuelingMixedPut): Single<FuelingInplaceResponse>

    /**
     * Same header and body as patchFueling, but targets inplace-fuelings, the resource
     * getFuelingInplace reads.
     */
    @Headers("Content-Type: application/vnd.update-status+json")
    @PATCH("users/{userId}/inplace-fuelings/{fuelingId}")
    fun patchFuelingInplace(@Path("userId") userId: String, @Path("fuelingId") fuelingId: String, @Body params: FuelingStatusPatch): Single<EmptyResponse>




    // Shopping Orders
    @Headers("Content-Type: application/vnd.place-order+json")
    @PATCH("users/{userId}/shopping-orders/{orderId}")
    fun patchShoppingOrderPlace(@Path("userId") userId: String, @Path("orderId") orderId: String): Single<EmptyResponse>

    /**
     * Unlike the two PATCH calls on this path, this one carries a body and decodes the resulting
     * ShoppingOrder.
     */
    @PUT("users/{userId}/shopping-orders/{orderId}")
    fun putShoppingOrder(@Path("userId") userId: String, @Path("orderId") orderId: String, @Body body: ShoppingOrderPut): Single<ShoppingOrder>

    /**
     * Reads the order that putShoppingOrder writes and the PATCH calls place or cancel.
     */
    @GET("users/{userId}/shopping-orders/{orderId}")
    fun getShoppingOrder(@Path("userId") userId: String, @Path("orderId") orderId: String): Single<ShoppingOrder>

    /**
     * Same bodyless PATCH URL as patchShoppingOrderPlace; only the Content-Type header separates
     * cancel from place.
     */
    @Headers("Content-Type: application/vnd.cancel+json")
    @PATCH("users/{userId}/shopping-orders/{orderId}")
    fun patchShoppingOrderCancel(@Path("userId") userId: String, @Path("orderId") orderId: String): Single<EmptyResponse>
}
