/*
 * Loads and updates the current user's server data through Model.shared.network.api and keeps the
 * results in Model.shared.preferences through the Save* callbacks. Nearly every request helper
 * reads the stored user id first and returns an immediate error when it is blank; getUserSettings
 * instead falls back to "anonymous". Public actions wrap these helpers: success becomes
 * OptionalError(null) and failure goes through a mapper. Background loads are subscribed into the
 * shared disposeBag, which stop() clears. load and onResume choose between a logged-in load, which
 * ends by moving the model state to LOGGED_IN, and a logged-out load of shared data.
 */
package io.drarino.common.services.user

import android.location.Location

import com.onesignal.OneSignal

import io.drarino.common.helpers.OptionalError
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.api.EmptyResponse
import io.drarino.common.network.entities.GasStationSettings
import io.drarino.common.network.entities.Locations
import io.drarino.common.network.entities.MagnitCardPutParams
import io.drarino.common.network.entities.UserAcceptance
import io.drarino.common.network.entities.UserAcceptances
import io.drarino.common.network.entities.UserCardBindingPost
import io.drarino.common.network.entities.UserCardBindings
import io.drarino.common.network.entities.UserFeedbackGet
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.entities.UserIdentities
import io.drarino.common.network.entities.UserIdentitiesPatch
import io.drarino.common.network.entities.UserLocationPatch
import io.drarino.common.network.entities.UserSettings
import io.drarino.common.network.entities.UserSettingsPatch
import io.drarino.common.network.entities.UserVoucherList
import io.drarino.common.network.entities.magnitCard
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class UserService: ServiceInterface {

    override fun onCreate() {}

    override fun onResume() {
        // Resume only refreshes when the model is already LOGGED_IN; in any other state nothing is
        // reloaded here, and load() has to be called instead.
        if (Model.shared.state.value == ModelState.LOGGED_IN) {
            loadLoggedIn()
        }
    }

    override fun onPause() {}

    /**
     * Holds every subscription this service starts itself. Observables returned from public
     * methods are not added, so whoever subscribes to them owns those subscriptions.
     */
    private var disposeBag = CompositeDisposable()

    fun stop() {
        // Clearing disposes every running load, including pending delays and the storage polling;
        // later subscriptions then go into the newly assigned bag.
        disposeBag.clear()
        disposeBag = CompositeDisposable()
    }

    fun load() {
        // The branch depends on the stored user id, not on the model state, so a saved id leads to
        // the logged-in load even while the state is still START_UP.
        if (Model.shared.preferences.userId.value.isNotBlank()) {
            loadLoggedIn()
        } else {
            loadLoggedOut()
        }
    }

    /**
     * Emits OptionalError(null) once the patch succeeds and the identities have been re-fetched,
     * because patchUserEmail chains getUserIdentities. Any failure, including a blank user id, is
     * turned into an OptionalError value by SetEmailErrorMapper, so subscribers only receive
     * onNext.
     */
    fun setEmail(value: String): Observable<OptionalError> {
        return patchUserEmail(UserIdentitiesPatch(email = value))
            .map { OptionalError(null) }
            .onErrorReturn(SetEmailErrorMapper)
    }

    /**
     * Same shape as setEmail: patchUserSettings re-fetches the user settings before success is
     * emitted, and errors become values through UpdateLocationErrorMapper.
     */
    fun updateLocation(value: String): Observable<OptionalError> {
        return patchUserSettings(UserSettingsPatch(locationId = value))
            .map { OptionalError(null) }
            .onErrorReturn(UpdateLocationErrorMapper)
    }

    // Re-fetches the fuel storage every 5 seconds until it differs from the given value
    fun updateStorageUntilChanged(value: UserFuelStorage? = null) {
        // With no argument, the baseline is the storage currently held in preferences; recursive
        // calls pass the last fetched value instead.
        val oldModelValue = value ?: Model.shared.preferences.userFuelStorage.value
        // Each round fetches, waits 5 seconds after the response, then compares. For example,
        // stored A and fetched A means another round starts with A; a fetched B is written and
        // polling ends. Every round adds a new subscription, and the loop stops only on a change
        // or when stop() clears the bag.
        disposeBag.add(
            getUserFuelStorage()
                .delay(5, TimeUnit.SECONDS)
                .subscribe { newModelValue ->
                    if (newModelValue != oldModelValue) {
                        // The changed value is written only while still LOGGED_IN, so a logout
                        // during polling does not bring the storage back.
                        if (Model.shared.state.value == ModelState.LOGGED_IN) {
                            Model.shared.preferences.userFuelStorage.value = newModelValue
                        }
                    } else {
                        updateStorageUntilChanged(newModelValue)
                    }
                }
        )
    }

    fun updateStorage() {
        // Nothing uses the emitted value; the doOnNext callbacks inside getUserFuelStorage carry
        // the effect.
        disposeBag.add(getUserFuelStorage().subscribe())
    }

    fun deleteCardBinding(value: String): Observable<OptionalError> {
        return deleteUserCardBinding(value)
            .map { OptionalError(null) }
            .onErrorReturn(DeleteCardBindingError)
    }

    /**
     * Emits the formUrl from the binding response. Unlike the other actions, errors are not
     * mapped, so they reach the subscriber's onError.
     */
    fun requestCardBinding(paymentSystem: String, successUrl: String, failUrl: String): Observable<String> {
        return postUserCardBindings(
            UserCardBindingPost(
                paymentSystemId = paymentSystem,
                successUrl = successUrl,
                failUrl = failUrl
            )
        )
    }

    /**
     * After the post, postUserAgreement waits 3 seconds, then reloads acceptances and card
     * bindings before emitting, so success means both have been refreshed.
     */
    fun postAcceptance(agreementId: String = "", agreementType: String, accepted: Boolean): Observable<OptionalError> {
        return postUserAgreement(UserAcceptance(
            agreementId = agreementId,
            accepted = accepted,
            agreementType = agreementType
        ))
        .map { OptionalError(null) }
        .onErrorReturn(AcceptanceErrorToOptional)
    }

    fun getUserLocation(location: Location?): Observable<UserSettings> {
        // Without a user id the caller gets an error before any request is made.
        if (Model.shared.preferences.userId.value.isBlank()) {
            return Observable.error(Throwable())
        }
        val lat = location?.latitude
        val lon = location?.longitude
        // With coordinates, the server's first matching location id is used, or a fixed fallback
        // id when the list is empty. patchUserLocation already re-fetches settings, and the
        // following flatMap requests them a second time; the second response is the one emitted.
        return if (lat != null && lon != null) {
            Model.shared.network.api.getLocationsByCoordinates(lat, lon)
                .toObservable()
                .flatMap {
                    val locationId = it.locations.firstOrNull() ?: "msk_mo"
                    patchUserLocation(UserLocationPatch(locationId))
                }
                .flatMap {
                    getUserSettings()
                }
        } else {
            // A null Location, or one without coordinates, sends the stored defaultLocationId
            // instead of asking the server.
            patchUserLocation(UserLocationPatch(Model.shared.preferences.defaultLocationId))
                .flatMap {
                    getUserSettings()
                }
        }
    }

    /**
     * Refreshes identities, card bindings, fuel storage and vouchers only, a smaller set than
     * loadLoggedIn.
     */
    fun updateUser() {
        val identities = getUserIdentities()
        val bindings = getUserCardBindings()
        val fuelStorage = getUserFuelStorage()
        val vouchers = getVouchers()
        disposeBag.add(
            identities.flatMap {
                Observable.combineLatest(identities, bindings, fuelStorage, vouchers) { _, _, _, _ ->
                    Unit
                }
            }
                .subscribe()
        )
    }

    fun addMagnitCard(cardNumber: String): Observable<OptionalError> {
        return putMagnitCardPrivate(cardNumber)
            .map { OptionalError(null) }
            .onErrorReturn(AddMagnitCardError)
    }

    fun deleteMagnitCard(): Observable<OptionalError> {
        return deleteMagnitCardPrivate()
            .map { OptionalError(null) }
            .onErrorReturn(DeleteMagnitCardError)
    }

    /**
     * Sends the stored feedbackResult for the current user; without a user id the request errors
     * at once.
     */
    fun sendUserFeedback() {
        disposeBag.add(
            putUserFeedback()
                .subscribe()
        )
    }

    private fun loadLoggedIn() {
        val identities = getUserIdentities()
        val locations = getLocations()
        val settings = getSettings()
        // A failed acceptances request is printed and replaced by an empty list so it does not
        // abort the login load; failures of the other requests still do.
        val acceptances = getUserAcceptances()
            .onErrorReturn {
                println(it)
                UserAcceptances(emptyList())
            }
        val userSettings = getUserSettings()
        val bindings = getUserCardBindings()
        val fuelTypes = getUserFuelTypes()
        val fuelStorage = getUserFuelStorage()
        val fuelGroups = getUserFuelGroups()
        val vouchers = getVouchers()
        disposeBag.add(
            identities.flatMap {
                Observable.combineLatest(locations, settings, acceptances, userSettings, bindings, fuelTypes, fuelStorage, fuelGroups, vouchers) { _, _, _, _, _, _, _, _, _ ->
                    Unit
                }
            }
            .flatMap {
                // Feedback failure is replaced by an empty feedback (id -1) rather than failing the
                // load.
                userFeedback
                    .onErrorReturn(FeedbackFallback)
                    .map(IgnoreFeedback)
            }
            .delay(1, TimeUnit.SECONDS)
            .subscribe(
                {
                    // Only START_UP and LOGGED_OUT move to LOGGED_IN. A reload while already
                    // logged in, for example from onResume, leaves the state and pinTimer alone
                    // and does not register the push id again.
                    when (Model.shared.state.value) {
                        ModelState.START_UP,
                        ModelState.LOGGED_OUT -> {
                            // pinTimer is reset before the state becomes LOGGED_IN.
                            Model.shared.preferences.pinTimer = 0
                            Model.shared.state.value = ModelState.LOGGED_IN
                            updatePlayerId()
                        }
                        else -> {}
                    }
                },
                LogLoggedInError
            )
        )
    }

    private fun loadLoggedOut() {
        val locations = getLocations()
        val settings = getSettings()
        val userSettings = getUserSettings()
        disposeBag.add(
            Observable.combineLatest(locations, settings, userSettings) { _, _, _ ->
                Unit
            }
                .delay(1, TimeUnit.SECONDS)
                .subscribe(SetLoggedOutState, LogLoggedOutError)
        )
    }

    fun updatePlayerId() {
        // Push is enabled first. A device id that OneSignal already knows is sent right away, and
        // the observer sends later ids whenever the subscription changes and push is not disabled.
        OneSignal.disablePush(false)
        val userId = OneSignal.getDeviceState()?.userId
        if (userId != null && userId.isNotBlank()) {
            patchUserPlayerId(userId)
        }
        OneSignal.addSubscriptionObserver {
            if (!it.to.isPushDisabled) {
                val playerId = it.to.userId
                patchUserPlayerId(playerId)
            }
        }
    }

    private fun patchUserPlayerId(playerId: String) {
        // The id is attached to whichever user id is stored when the call runs; errors are only
        // printed, and success does nothing else.
        val userId = Model.shared.preferences.userId.value
        disposeBag.add(
            Model.shared.network.api.patchUserPlayerId(userId, UserIdentitiesPatch(
                playerId = playerId
            ))
                .subscribe(
                    {  },
                    {
                        println(it)
                    }
                )
        )
    }

    private fun getLocations(): Observable<Locations> {
        // Every fetch helper below has this shape: the API call's error is passed to a handler
        // built around the shared apiErrorHandler, whose result replaces the stream; the response
        // is saved by the Save* callback, then pretty-printed when the logger is enabled.
        return Model.shared.network.api.getLocations()
            .onErrorResumeNext { throwable ->
                GetLocationsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveLocations)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getLocations\n${it.toPrettyString()}")
                }
            }
    }

    private fun getSettings(): Observable<GasStationSettings> {
        return Model.shared.network.api.getSettings()
            .onErrorResumeNext { throwable ->
                GetSettingsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveSettings)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getSettings\n${it.toPrettyString()}")
                }
            }
    }

    /**
     * A property getter, so every read builds a new request using the user id stored at that
     * moment.
     */
    val userFeedback: Observable<UserFeedbackGet> get() {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserFeedback(userId)
            .onErrorResumeNext { throwable ->
                GetUserFeedbackErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserFeedback)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserFeedback\n${it.toPrettyString()}")
                }
            }
    }

    private fun putUserFeedback(): Observable<EmptyResponse> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        // The body is the feedbackResult held in preferences at call time; the response goes to
        // PutUserFeedbackSaver.
        return Model.shared.network.api.puUserFeedback(userId, Model.shared.preferences.feedbackResult)
            .onErrorResumeNext { throwable ->
                PutUserFeedbackErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(PutUserFeedbackSaver)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::putUserFeedback\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserAcceptances(): Observable<UserAcceptances> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserAcceptances(userId)
            .onErrorResumeNext { throwable ->
                GetUserAcceptancesErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserAcceptances)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserAcceptances\n${it.toPrettyString()}")
                }
            }
    }

    /**
     * Public, unlike the other fetch helpers, and reused after agreement posting and card deletion
     * to refresh the stored bindings.
     */
    fun getUserCardBindings(): Observable<UserCardBindings> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserCardsBindings(userId)
            .onErrorResumeNext { throwable ->
                GetUserCardBindingsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserCardBindings)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserCardBindings\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserIdentities(): Observable<UserIdentities> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserIdentities(userId)
            .onErrorResumeNext { throwable ->
                GetUserIdentitiesErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserIdentities)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserIdentities\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserFuelStorage(): Observable<UserFuelStorage> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserFuelStorage(userId)
            .onErrorResumeNext { throwable ->
                GetUserFuelStorageErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserFuelStorage)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserFuelStorage\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserFuelGroups(): Observable<UserFuelGroups> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserFuelGroups(userId)
            .onErrorResumeNext { throwable ->
                GetUserFuelGroupsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserFuelGroups)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserFuelGroups\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserFuelTypes(): Observable<Map<String, List<String>>> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserFuelTypes(userId)
            .onErrorResumeNext { throwable ->
                GetUserFuelTypesErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserFuelTypes)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserFuelTypes\n${it.toPrettyString()}")
                }
            }
    }

    private fun getUserSettings(): Observable<UserSettings> {
        // A blank id becomes "anonymous", so this is the only fetch that still works in the
        // logged-out load.
        var userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            userId = "anonymous"
        }
        return Model.shared.network.api.getUserSettings(userId)
            .onErrorResumeNext { throwable ->
                GetUserSettingsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserSettings)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getUserSettings\n${it.toPrettyString()}")
                }
            }
    }

    /**
     * The patch response is dropped; the caller receives a fresh getUserSettings result, which is
     * also saved through SaveUserSettings.
     */
    private fun patchUserLocation(patch: UserLocationPatch): Observable<UserSettings> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.patchUserLocation(userId, patch)
            .onErrorResumeNext { throwable ->
                PatchUserLocationErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                getUserSettings()
            }
    }

    /**
     * Like patchUserLocation, success is reported as the re-fetched settings rather than the patch
     * response.
     */
    private fun patchUserSettings(patch: UserSettingsPatch): Observable<UserSettings> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.patchUserSettings(userId, patch)
            .onErrorResumeNext { throwable ->
                PatchUserSettingsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                getUserSettings()
            }
    }

    /**
     * Emits the re-fetched identities, so the stored identities hold the new email when
     * subscribers see success.
     */
    private fun patchUserEmail(patch: UserIdentitiesPatch): Observable<UserIdentities> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.patchUserEmail(userId, patch)
            .onErrorResumeNext { throwable ->
                PatchUserEmailErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                getUserIdentities()
            }
    }

    private fun postUserCardBindings(post: UserCardBindingPost): Observable<String> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        // Only the form URL from the response is passed on; nothing is saved here.
        return Model.shared.network.api.postUserCardBinding(userId, post)
            .onErrorResumeNext { throwable ->
                PostUserCardBindingsErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .map {
                it.formUrl
            }
    }

    private fun postUserAgreement(post: UserAcceptance): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.postAgreementAcceptance(userId, post)
            .onErrorResumeNext { throwable ->
                PostUserAgreementErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .delay(3, TimeUnit.SECONDS)
            .flatMap {
                getUserAcceptances()
            }
            .flatMap {
                getUserCardBindings()
            }
            .map {
                Unit
            }
    }

    private fun deleteUserCardBinding(uuid: String): Observable<UserCardBindings> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        // After deletion the bindings are fetched again, so the stored list matches the server
        // before success is emitted.
        return Model.shared.network.api.deleteUserCardBinding(userId, uuid)
            .onErrorResumeNext { throwable ->
                DeleteUserCardBindingErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                getUserCardBindings()
            }
    }

    /**
     * Vouchers are loaded in both loadLoggedIn and updateUser; the response is saved through
     * SaveUserVouchers.
     */
    private fun getVouchers(): Observable<UserVoucherList> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.getUserVouchers(userId)
            .onErrorResumeNext { throwable ->
                VouchersErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .doOnNext(SaveUserVouchers)
            .doOnNext {
                if (Model.logger.enabled) {
                    println("UserService::getVouchers\n${it.toPrettyString()}")
                }
            }
    }

    private fun putMagnitCardPrivate(cardNumber: String): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        // The device id sent with the card is the stored identity value.
        val params = MagnitCardPutParams(
            deviceId = Model.shared.preferences.identity.value,
            cardNumber = cardNumber
        )
        // The card number goes both into the request path and into the params body.
        return Model.shared.network.api.putMagnitCard(userId, cardNumber, params)
            .onErrorResumeNext { throwable ->
                PutMagnitCardErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                getUserIdentities()
            }
            .map {
                // What is logged here is the re-fetched identities, not the put response.
                if (Model.logger.enabled) {
                    println("UserService::putMagnitCard\n${it.toPrettyString()}")
                }
                Unit
            }
    }

    private fun deleteMagnitCardPrivate(): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Throwable())
        }
        // Deletion needs a non-blank magnitCard in the stored identities; otherwise the call
        // errors before any request, and deleteMagnitCard maps that error through
        // DeleteMagnitCardError.
        val card = Model.shared.preferences.userIdentities.value.magnitCard
        if (card.isBlank()) {
            return Observable.error(Throwable())
        }
        return Model.shared.network.api.deleteMagnitCard(userId, card)
            .onErrorResumeNext { throwable ->
                DeleteMagnitCardPrivateErrorHandler(Model.shared.network.apiErrorHandler).apply(throwable)
            }
            .toObservable()
            .flatMap {
                // Identities are re-fetched so the stored magnitCard reflects the deletion before
                // success is emitted.
                getUserIdentities()
            }
            .map {
                if (Model.logger.enabled) {
                    println("UserService::deleteMagnitCard\n${it.toPrettyString()}")
                }
                Unit
            }
    }
}
