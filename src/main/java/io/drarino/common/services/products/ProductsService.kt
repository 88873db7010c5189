/*
 * Keeps the signed-in user's product list and a loading flag, reloading from the API when the
 * login state, fuel groups, location or card bindings change. onCreate subscribes to the model
 * state. On login it feeds the change streams into reloadProducts. On any other state it drops
 * those streams, cancels any pending request and resets to loading with an empty list. disposeBag
 * holds the state subscription, loginBag the per-login streams and reloadBag the current request.
 */
package io.drarino.common.services.products

import io.drarino.common.helpers.ObservableData
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.UserFuelGroups
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.network.handlers.ApiErrorHandler
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction

class ProductsService(private val api: Api, private val errorHandler: ApiErrorHandler)
    : ServiceInterface {

    /**
     * Starts true, so observers see loading until the first reload finishes.
     */
    private val isLoading: ObservableData<Boolean> = ObservableData(true)

    fun isLoading(): ObservableData<Boolean> {
        return isLoading
    }

    val products: ObservableData<List<UserProduct>> = ObservableData(listOf())

    override fun onCreate() {
        disposeBag.add(Model.shared.state.observable.subscribe { state ->
            when(state) {
                ModelState.LOGGED_IN -> {
                    val fuelGroups = Model.shared.preferences.userFuelGroups.observable.distinctUntilChanged()
                    val locationId = Model.shared.preferences.locationIdObservable.distinctUntilChanged()
                    val cardState =  Model.shared.preferences.userCardBindings.observable.distinctUntilChanged()

                    // Replacing the bag drops streams from an earlier login, so a repeated
                    // LOGGED_IN does not stack duplicate subscriptions.
                    loginBag.clear()
                    loginBag = CompositeDisposable()

                    // combineLatest fires once both streams have emitted and again on each
                    // distinct change of either; the values are ignored and only trigger a reload
                    // with loading raised.
                    loginBag.add(Observable.combineLatest(fuelGroups, locationId,
                        BiFunction { _: UserFuelGroups, _: String -> }).subscribe {
                        isLoading.value = true
                        reloadProducts()
                    })

                    // Card binding changes reload without touching the loading flag.
                    loginBag.add(cardState.subscribe {
                        reloadProducts()
                    })
                }

                else -> {
                    loginBag.clear()
                    loginBag = CompositeDisposable()

                    reloadBag.clear()
                    reloadBag = CompositeDisposable()

                    isLoading.value = true
                    products.value = listOf()
                }
            }
        })
    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    fun updateProducts() {
        reloadProducts()
    }

    private fun reloadProducts() {
        // Clearing first cancels a request still in flight, so only the latest response updates
        // products.
        reloadBag.clear()
        reloadBag = CompositeDisposable()

        val user = Model.shared.preferences.userId.value
        // With no user id nothing is requested and the loading flag keeps its current value.
        if(user.isBlank()) return
        // Tags are comma-joined, so tags A and B give "A,B"; a null group list passes null.
        val fuelGroups = Model.shared.preferences.userFuelGroups.value.fuelGroups?.mapNotNull { it.tag }?.joinToString(",")
        // Falls back to the default location when the user settings have none.
        val locationId = Model.shared.preferences.userSettings.value.preferences?.locationId ?: Model.shared.preferences.defaultLocationId

        // An error ends the loading and leaves products unchanged.
        reloadBag.add(api.getUserProducts(user, fuelGroups, locationId)
            .onErrorResumeNext { errorHandler.handleSingle(it) }
            .subscribe({
                isLoading.value = false
                // Keeps products with offered or reference prices and with both skus and tags,
                // ordered by ascending priority.
                products.value = it.embedded.products
                    .filter { x -> !x.offeredPrices.isNullOrEmpty() || !x.referencePrices.isNullOrEmpty() }
                    .filter { x -> !x.skus.isNullOrEmpty() && !x.tags.isNullOrEmpty() }
                    .sortedBy { x -> x.extra.priority }
            }, {
                isLoading.value = false
            }))
    }

    private var disposeBag = CompositeDisposable()
    private var loginBag = CompositeDisposable()
    private var reloadBag = CompositeDisposable()
}
