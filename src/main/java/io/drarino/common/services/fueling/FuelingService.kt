/*
 * Wraps the fueling endpoints of Api as RxJava Observables for the signed-in user. Each method
 * first reads the user id from Model.shared.preferences and, if it is blank, returns an error
 * without calling the api. Otherwise the api's Single is given error recovery through
 * errorHandler, using handleSingle or handleSingleTrack, and is converted to an Observable. Both
 * get-session methods also push true into the shared updateTransactions relay when the session
 * reports a completed status.
 */
package io.drarino.common.services.fueling

import io.drarino.common.model.Model
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.FuelingSessionStatus
import io.drarino.common.network.entities.FuelingStatusPatch
import io.drarino.common.network.entities.GasStationPump
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import java.util.UUID

/**
 * Holds no state of its own; the user id and the transactions relay both live in
 * Model.shared.preferences.
 */
class FuelingService(
    private val api: Api,
    private val errorHandler: ApiErrorHandler
) : ServiceInterface {

    fun getFueling(fuelingId: String): Observable<FuelingSession> {
        val userId = Model.shared.preferences.userId.value
        // A blank id stops the call here, so subscribers receive a bare Error and no request is
        // made.
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        return api.getFueling(
            userId = userId,
            fuelingId = fuelingId
        ).onErrorResumeNext {
            errorHandler.handleSingle(it)
        }.toObservable().doOnNext {
            // The status is compared as a string with the enum's string value, so only an exact
            // match triggers the updateTransactions push.
            if (it.status == FuelingSessionStatus.COMPLETED.string) {
                Model.shared.preferences.updateTransactions.accept(true)
            }
        }
    }

    fun switchFuelingStatus(fuelingId: String, status: FuelingSessionStatus, brand: String): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        // The map {} at the end discards the response body, so callers learn only whether the call
        // succeeded or failed.
        return api.patchFueling(
            userId = userId,
            fuelingId = fuelingId,
            params = FuelingStatusPatch(status.string, brand)
        ).onErrorResumeNext {
            errorHandler.handleSingle(it)
        }.toObservable().map {}
    }

    fun createFuelingMixed(params: FuelingMixedPut): Observable<FuelingSession> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        // Each call sends a newly generated random UUID as the fueling id, and the response is
        // unwrapped to its fueling field.
        return api.putFuelingMixed(
            userId = userId,
            fuelingId = UUID.randomUUID().toString(),
            params = params
        ).onErrorResumeNext { throwable ->
            errorHandler.handleSingleTrack(throwable)
        }.toObservable().map { it.fueling }
    }

    fun validateFuelingMixed(params: FuelingMixedPut): Observable<FuelingSession> {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        // The fueling id path segment is left at its default value
        return api.postFuelingMixed(
            userId = userId,
            params = params
        ).onErrorResumeNext { throwable ->
            errorHandler.handleSingleTrack(throwable)
        }.toObservable().map { it.fueling }
    }

    fun validatePump(stationId: String, pumpId: String): Observable<GasStationPump> {
        // The user id is only checked here and is never sent; getGasPump receives just the station
        // and pump ids.
        if (Model.shared.preferences.userId.value.isBlank()) {
            return Observable.error(Error())
        }

        return api.getGasPump(stationId, pumpId).onErrorResumeNext {
            errorHandler.handleSingleTrack(it)
        }.toObservable()
    }

    /*
    **** Backend fueling_inplace
    ***** Get fueling
     */
    fun getFuelingInplace(fuelingId: String): Observable<FuelingSession> = run {
        // Because run is inline, this return exits getFuelingInplace itself; the flow otherwise
        // matches getFueling but targets the inplace endpoint.
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        return api.getFuelingInplace(
            userId = userId,
            fuelingId = fuelingId
        ).onErrorResumeNext {
            errorHandler.handleSingle(it)
        }.toObservable().doOnNext {
            if (it.status == FuelingSessionStatus.COMPLETED.string) {
                Model.shared.preferences.updateTransactions.accept(true)
            }
        }
    }

    /*
    **** Backend fueling_inplace
    ***** Switch fueling status
     */
    fun switchFuelingInplaceStatus(fuelingId: String, status: FuelingSessionStatus, brand: String): Observable<Unit> = run {
        val userId = Model.shared.preferences.userId.value
        if (userId.isBlank()) {
            return Observable.error(Error())
        }

        // This is the last expression of run and therefore the result; errors from
        // patchFuelingInplace reach the caller without passing through errorHandler.
        api.patchFuelingInplace(
            userId = userId,
            fuelingId = fuelingId,
            params = FuelingStatusPatch(status.string, brand)
        ).toObservable().map {}
    }

    /**
     * Lifecycle hooks required by ServiceInterface; this service keeps no subscriptions, so they
     * have nothing to do.
     */
    override fun onCreate() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }
}
