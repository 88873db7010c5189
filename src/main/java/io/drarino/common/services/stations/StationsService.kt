/*
 * Keeps the gas station list in step with login state. Each LOGGED_IN emission starts a station
 * search, writes the response to the preferences cache and publishes its stations. Any other state
 * cancels the pending search and empties the list. Single-station loads return observables from
 * the api, with errors passed to the error handler. The storage variant also saves the user's
 * storage to preferences.
 */
package io.drarino.common.services.stations

import io.drarino.common.compose.screens.tabbar.refuel.stationCache.StationCacheState
import io.drarino.common.helpers.ObservableData
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.GasStationMinimum
import io.drarino.common.network.entities.UserFuelStorage
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction

class StationsService(
    private val api: Api,
    private val errorHandler: ApiErrorHandler) : ServiceInterface {

    val isLoading = ObservableData(true)
    /**
     * Starts from the cached stations, so subscribers see the last results before the first
     * request completes.
     */
    internal val stations: ObservableData<List<GasStationMinimum>> = ObservableData(Model.shared.preferences.cacheForStations.value.gasStations)
    private var disposeBag: CompositeDisposable = CompositeDisposable()
    private var stationsBag: CompositeDisposable = CompositeDisposable()

    override fun onCreate() {
        disposeBag.add(Model.shared.state.observable.subscribe {
            when (it) {
                ModelState.LOGGED_IN -> loadStations()
                else -> {
                    stationsBag.clear()
                    // Any request cancelled by the clear is gone, so a late response cannot refill
                    // the list after logout.
                    stationsBag = CompositeDisposable()
                    isLoading.value = true
                    stations.value = emptyList()
                }
            }
        })
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    fun updateStations() {
        loadStations()
    }

    fun loadStation(gasStationId: String, ping: Boolean = false): Observable<GasStation> {
        return api.gasGasStation(gasStationId, ping).onErrorResumeNext { errorHandler.handleSingleMini(it) }.toObservable()
    }

    fun loadStationWithStorage(gasStationId: String, ping: Boolean = false): Observable<GasStation> {
        val userId = Model.shared.preferences.userId.value
        // Each source is a single turned into an observable, so combineLatest emits at most once,
        // after both requests succeed.
        return Observable.combineLatest(
                api.gasGasStation(gasStationId, ping).onErrorResumeNext { errorHandler.handleSingleMini(it) }.toObservable(),
                api.getUserStationStorage(userId, gasStationId).onErrorResumeNext { errorHandler.handleSingleMini(it) }.toObservable(),
                BiFunction<GasStation, UserFuelStorage, Pair<GasStation, UserFuelStorage>> { t1, t2 ->
                    Pair(t1, t2)
                }
        ).map { (station, storage) ->
            Model.shared.preferences.stationStorage = storage
            station
        }
    }

    private fun loadStations() {
        val pref = Model.shared.preferences
        // LOADED is never downgraded. After one success, later reloads and failures leave the
        // state at LOADED. Otherwise it moves from LOADING to LOADED or ERROR.
        if (pref.cacheState.value != StationCacheState.LOADED)
            pref.cacheState.value = StationCacheState.LOADING

        // Drops any search still in flight, so an older response cannot overwrite a newer one.
        stationsBag.clear()
        stationsBag = CompositeDisposable()

        stationsBag.add(api.postGasStationsSearches(Any())
                .onErrorResumeNext {
                    errorHandler.handleSingleMini(it)
                }
                .subscribe({ response ->
                    if (pref.cacheState.value != StationCacheState.LOADED)
                        pref.cacheState.value = StationCacheState.LOADED
                    Model.shared.preferences.cacheForStations.value = response

                    isLoading.value = false
                    stations.value = response.gasStations
                }, {
                    // On failure, the stations and isLoading are left unchanged, so the previous
                    // list stays visible.
                    if (pref.cacheState.value != StationCacheState.LOADED)
                        pref.cacheState.value = StationCacheState.ERROR
                }))
    }
}
