/*
 * Shows an order popup where the user confirms or cancels a shopping order, then polls the order
 * until it ends. confirm sends the confirm request and, on success, starts ping. cancel sends the
 * cancel request. On a final status or a successful cancel, the code sets canClose and
 * dismissSignal and calls completion with the outcome. PopupContent then animates out, and
 * onDismissed pops the route. Every subscription is added to disposeBag.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeSuccess

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedModel
import io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed.CoffeeFailedScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.ShoppingOrderStatus
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * completion receives true only for a COMPLETED order, and false after a cancel or a FAILED or
 * CANCELLED status.
 */
class CoffeeSuccessScreen(
    internal val model: CoffeeSuccessModel,
    private val completion: (success: Boolean) -> Unit,
) : ScreenInterface() {
    override val tag: ScreenTag
        get() = ScreenTag.COFFEE_SUCCESS

    /**
     * Only the success paths of cancel and ping set this, so after an error the popup stays open
     * and the user can retry.
     */
    private var canClose = false
    /**
     * Held in Compose state so that setting it recomposes content and passes the new value to
     * PopupContent.
     */
    private var dismissSignal by mutableStateOf(false)
    internal var isDismissed = false
    internal var isFailed = false

    /**
     * Closing is refused until a final result or a cancel sets canClose. The first allowed call
     * only raises dismissSignal so the popup animates out. It returns true once onDismissed has
     * set isDismissed.
     */
    override fun canBeClosed(): Boolean {
        if (!canClose) {
            return false
        }

        if (!dismissSignal) {
            dismissSignal = true
        }

        return isDismissed
    }

    override val content: @Composable (() -> Unit) = {
        PopupContent(content = {
            CoffeeSuccessContent(model = model,
                onConfirm = {
                    confirm()
                },
                onCancel = {
                    cancel()
                })
        }, isDismissible = false, dismissSignal = dismissSignal, onDismissed = {
            isDismissed = true
            Model.shared.router.onBack()
            if (isFailed) {
                // Posting defers the push to a later main-thread message, after onBack in this
                // callback has returned.
                Handler(Looper.getMainLooper()).post {
                    val model = CoffeeFailedModel.create()
                    val screen = CoffeeFailedScreen(model)
                    Model.shared.router.screenPush(screen = screen)
                }
            }
        })
    }

    internal fun confirm() {
        model.isConfirming = true

        // A successful confirm does not close anything by itself, and closing waits for ping to
        // see a final status.
        disposeBag.add(Model.shared.orderService.patchShoppingOrderConfirm(model.orderId).subscribe({
            ping()
        }, {
            // The localized unknown-server-error text is used unless the failure is a
            // TurboException carrying its own message.
            var errorMessage: String =
                Model.shared.localizationService.localizeTextKey("errors_serverError_unknown")

            val exception = it
            if (exception is TurboException) {
                errorMessage = exception.error.message

            }

            // Clearing the flag lets the user confirm again, and canClose stays false.
            model.isConfirming = false
            Model.shared.toastAction?.let { toastAction ->
                toastAction(errorMessage)
            }
        })
        )
    }

    internal fun cancel() {
        model.isCancelling = true

        // On success, completion(false) is called right away, while the popup is only asked to
        // animate out.
        disposeBag.add(Model.shared.orderService.patchShoppingOrderCancel(model.orderId).subscribe({
            canClose = true
            dismissSignal = true

            completion(false)
        }, {
            var errorMessage: String =
                Model.shared.localizationService.localizeTextKey("errors_serverError_unknown")

            val exception = it
            if (exception is TurboException) {
                errorMessage = exception.error.message

            }

            model.isCancelling = false
            Model.shared.toastAction?.let { toastAction ->
                toastAction(errorMessage)
            }
        })
        )
    }

    // Polls the order until it reaches a final status, waiting for the network when offline
    private fun ping() {
        // A null or false availability counts as offline, so the code schedules another check
        // after one second without making a request.
        if (Model.shared.network.isNetworkAvailable.value != true) {
            val delay = Observable.timer(1, TimeUnit.SECONDS)
            disposeBag.add(delay.subscribe {
                ping()
            })

            return
        }

        // Each response waits two seconds before the handler runs, which paces the loop, and
        // observeOn puts the state writes on the main thread.
        val request = Model.shared.orderService.getShoppingOrder(model.orderId)
            .delay(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
        disposeBag.add(request.subscribe({ shoppingOrder ->
            if (shoppingOrder.status == ShoppingOrderStatus.COMPLETED.string) {
                canClose = true
                dismissSignal = true

                completion(true)
            } else if (shoppingOrder.status == ShoppingOrderStatus.FAILED.string || shoppingOrder.status == ShoppingOrderStatus.CANCELLED.string) {
                // onDismissed reads this to open the failed screen after dismissal.
                isFailed = true
                canClose = true
                dismissSignal = true

                completion(false)
            } else {
                // Any other status starts another poll, so polling goes on until a final status or
                // an error.
                ping()
            }
        }, {
            // On an error, polling stops for good, both busy flags are cleared and the error goes
            // to errorAction if one is set.
            model.isConfirming = false
            model.isCancelling = false
            Model.shared.errorAction?.let { errorAction ->
                errorAction(it)
            }
        })
        )
    }
}
