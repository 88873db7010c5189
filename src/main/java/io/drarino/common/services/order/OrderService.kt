/*
 * Places and tracks user orders and shopping orders through the API for the user id held in shared
 * preferences. orderCreate puts an order, stores it in orderResult, requests payment, then starts
 * orderPing, which keeps polling that order until it reports executed or the attempts run out.
 * Both methods wait a second and try again while the app is in the background or offline. The
 * shopping order methods return observables instead, and the put and get calls also copy their
 * outcome into shoppingResult. Subscriptions made inside the service go into disposeBag, which
 * cleanUp clears.
 */
package io.drarino.common.services.order

import io.drarino.common.helpers.ObservableData
import io.drarino.common.helpers.RxResult
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.api.Api
import io.drarino.common.network.entities.ShoppingOrder
import io.drarino.common.network.entities.ShoppingOrderPut
import io.drarino.common.network.entities.UserOrder
import io.drarino.common.network.entities.UserOrderItem
import io.drarino.common.network.entities.UserOrderPlan
import io.drarino.common.network.entities.UserOrderPlanPost
import io.drarino.common.network.entities.UserOrderPut
import io.drarino.common.network.entities.UserOrderStatus
import io.drarino.common.network.entities.UserProduct
import io.drarino.common.services.ServiceInterface
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.UUID
import java.util.concurrent.TimeUnit

class OrderService(private val api: Api) : ServiceInterface {

    /**
     * Poll attempt count, reset to 0 each time orderCreate hands off to orderPing.
     */
    private var pingCounter: Int = 0
    /**
     * An empty RxResult marks work in progress; once the put succeeds it holds the created order,
     * whose id orderPing reads.
     */
    val orderResult = ObservableData(RxResult<UserOrder>())
    val shoppingResult = ObservableData(RxResult<ShoppingOrder>())
    private var disposeBag = CompositeDisposable()

    override fun onCreate() {}

    override fun onResume() {}

    override fun onPause() {}

    /**
     * Clearing disposes pending timers and polls so none of them writes orderResult afterwards;
     * shoppingResult is left as it is.
     */
    fun cleanUp() {
        disposeBag.clear()
        orderResult.value = RxResult()
    }

    fun orderCreate(params: UserOrderPut, bindingId: String) {
        val userId = Model.shared.preferences.userId.value

        if (userId.isBlank()) {
            // A missing user id fails at once and is not retried.
            orderResult.value = RxResult(error = Throwable())
            return
        }
        // While backgrounded or offline, the whole call is repeated after one second, with no
        // limit on waits.
        if (Model.shared.isForeground && Model.shared.network.isNetworkAvailable.value) {
            // Reset first so observers see the in-progress state before the request.
            orderResult.value = RxResult()

            // Each attempt, including each timer retry, sends a fresh random UUID.
            disposeBag.add(api.putUserOrder(userId, UUID.randomUUID().toString(), params)
                .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
                .flatMap { order ->
                    when (val orderId = order.orderId) {
                        // This plain Throwable is not a TurboException, so the error branch below
                        // polls; orderResult was reset at the start, so orderPing finds no id and
                        // reports an error at once.
                        null -> Single.error(Throwable())
                        else -> {
                            // Stored before payment so polling can still find the order id if the
                            // payment call fails.
                            orderResult.value = RxResult(order)
                            return@flatMap api.postUserOrderPayment(userId, orderId, bindingId)
                                .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
                        }
                    }
                }
                .subscribe({
                    // Payment succeeded, so polling starts from zero.
                    pingCounter = 0
                    orderPing()
                }, { error ->
                    when (error) {
                        is TurboException -> orderResult.value = RxResult(error = error)
                        else -> {
                            // Other errors still poll, since the order may exist on the server.
                            pingCounter = 0
                            orderPing()
                        }
                    }
                })
            )
        } else disposeBag.add(Observable.timer(1, TimeUnit.SECONDS).subscribe { orderCreate(params, bindingId) })
    }

    fun voucherValidate(voucher: String, product: UserProduct): Observable<UserOrderPlan> {
        val userId = Model.shared.preferences.userId.value

        if (userId.isBlank()) return Observable.error(Error())

        // One item of quantity 1 with no total price; the currency comes from the first offered
        // price, if there is one.
        val item = UserOrderItem(productId = product.id,
            productVersion = product.version,
            quantity = 1.0,
            totalItemPrice = null,
            currency = product.offeredPrices.firstOrNull()?.currency.orEmpty())

        // The voucher is upper-cased before it is sent.
        val post = UserOrderPlanPost(item, voucher.uppercase())

        return api.postUserOrderPlan(userId, post)
            .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
            .toObservable()
    }

    fun putShoppingOrder(order: ShoppingOrderPut): Observable<ShoppingOrder> {
        // Uses the user id inside the order, not the one in preferences, so there is no blank-id
        // check here.
        shoppingResult.value = RxResult()
        return api.putShoppingOrder(order.userId, order.orderId, order)
            .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
            .toObservable()
            .doOnNext { shoppingResult.value = RxResult(it) }
            .doOnError { shoppingResult.value = RxResult(error = it) }
    }

    fun getShoppingOrder(orderId: String): Observable<ShoppingOrder> {
        val userId = Model.shared.preferences.userId.value

        if (userId.isBlank()) return Observable.error(Throwable())

        return api.getShoppingOrder(userId, orderId)
            .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
            .toObservable()
            .doOnNext { shoppingResult.value = RxResult(it) }
            .doOnError { shoppingResult.value = RxResult(error = it) }
    }

    fun patchShoppingOrderCancel(orderId: String): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value

        if (userId.isBlank()) return Observable.error(Throwable())

        // The response body is dropped and mapped to Unit.
        return api.patchShoppingOrderCancel(userId, orderId)
            .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
            .toObservable()
            .map { }
    }

    fun patchShoppingOrderConfirm(orderId: String): Observable<Unit> {
        val userId = Model.shared.preferences.userId.value

        if (userId.isBlank()) return Observable.error(Throwable())

        // On success, updateTransactions is set to true, as after an executed order.
        return api.patchShoppingOrderPlace(userId, orderId)
            .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingleTrack)
            .toObservable()
            .doOnNext { Model.shared.preferences.updateTransactions.accept(true) }
            .map { }
    }

    // Polls the order once a second until it is executed or 60 retries have passed.
    private fun orderPing() {
        val userId = Model.shared.preferences.userId.value
        // The order stored by orderCreate; with none, polling cannot start.
        val orderId = orderResult.value.result?.orderId

        if (userId.isBlank() || orderId == null) {
            orderResult.value = RxResult(error = Throwable())
            return
        }
        // Background or offline waits do not use up an attempt.
        if (Model.shared.isForeground && Model.shared.network.isNetworkAvailable.value) {
            disposeBag.add(Observable.timer(1, TimeUnit.SECONDS)
                .flatMap {
                    // Each attempt waits one second, then makes a single GET, using handleSingle
                    // instead of handleSingleTrack.
                    api.getUserOrder(userId, orderId)
                        .onErrorResumeNext(Model.shared.network.apiErrorHandler::handleSingle)
                        .toObservable()
                }
                .subscribe({ order ->
                    when (order.orderStatus) {
                        UserOrderStatus.EXECUTED -> {
                            // Signals that transactions changed before publishing the finished
                            // order.
                            Model.shared.preferences.updateTransactions.accept(true)
                            orderResult.value = RxResult(order)
                        }
                        else -> {
                            // The counter is checked before it is raised, so polls run at counts 0
                            // through 60: 61 polls before this error.
                            if (pingCounter >= 60) orderResult.value = RxResult(error = Throwable())
                            else {
                                ++pingCounter
                                orderPing()
                            }
                        }
                    }
                },
                    {
                        // Failed polls count like unfinished ones; after the last one, its error
                        // is published.
                        if (pingCounter >= 60) orderResult.value = RxResult(error = it)
                        else {
                            ++pingCounter
                            orderPing()
                        }
                    })
            )
        } else disposeBag.add(Observable.timer(1, TimeUnit.SECONDS).subscribe { orderPing() })
    }
}
