/*
 * Shows a waiting screen while an order is pending and routes away once the order service reports
 * an outcome. The screen subscribes to the order result stream in onCreate. It refuses to close
 * until that stream delivers either an error or an EXECUTED status. On error it pops itself and
 * pushes one of two failure screens, chosen by whether the exception is a bank error. On success
 * it refreshes user storage and pushes the success screen on top of itself. After either outcome
 * the subscription is disposed.
 */
package io.drarino.common.compose.screens.tabbar.products.orderProcessing

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.failed.service.FailedServiceScreen
import io.drarino.common.compose.screens.tabbar.products.orderSuccess.OrderSuccessScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.UserOrderStatus
import io.reactivex.rxjava3.disposables.CompositeDisposable

class OrderProcessingScreen : ScreenInterface() {
    /**
     * Flipped to true only when an outcome arrives, so canBeClosed() blocks closing while the
     * order is still pending.
     */
    private var canBeClosed = false
    override val tag = ScreenTag.ORDER_PROCESSING
    override val statusBarDarkContentEnabled = true
    override val backgroundBrush: Brush = SolidColor(Color.White)
    /**
     * The help callback pushes a web view for the given url onto the router.
     */
    private var model = OrderProcessingModel.create(
        onTapHelp = { url ->
            Model.shared.router.screenPush(WebViewScreen(url))
        }
    )
    override fun canBeClosed(): Boolean {
        return canBeClosed
    }
    override val content = @Composable {
        OrderProcessingContent(model)
    }
    override fun onCreate() {
        super.onCreate()
        Model.shared.logsService.trackImportant("PURCHASING - START")
        disposeBag.add(
            Model.shared.orderService.orderResult.observable.subscribe {
                val result = it.result
                val error = it.error
                if (error != null) {
                    canBeClosed = true
                    val turboException = error as? TurboException
                    // Any error that is not a TurboException, or one with no inner error code, is
                    // reported with the code "timeout".
                    val errorText = turboException?.error?.error ?: "timeout"
                    val errorDescription = turboException?.apiErrorDescription

                    // This disposes the subscription and swaps in a new container, so later
                    // emissions cannot push a second result screen.
                    disposeBag.clear()
                    disposeBag = CompositeDisposable()
                    // Pops first, so the failure screen replaces this screen instead of sitting
                    // above it.
                    Model.shared.router.screenPop()
                    if (turboException?.isBankError == true) {
                        // The acquiring screen receives "unknown" when the exception has no
                        // description, while the service screen receives the nullable value as is.
                        Model.shared.router.screenPush(FailedAcquiringScreen(
                            errorCode = errorText,
                            errorDescription = errorDescription ?: "unknown",
                        ))
                    } else {
                        Model.shared.router.screenPush(FailedServiceScreen(
                            errorCode = errorText,
                            errorDescription = errorDescription,
                        ))
                    }
                } else if (result?.orderStatus == UserOrderStatus.EXECUTED) {
                    canBeClosed = true
                    Model.shared.userService.updateStorage()
                    // Unlike the error path, nothing is popped here, so the success screen sits
                    // above this screen on the stack.
                    Model.shared.router.screenPush(
                        OrderSuccessScreen()
                    )
                    disposeBag.clear()
                    disposeBag = CompositeDisposable()
                }
            }
        )
    }
    override fun onDestroy() {
        super.onDestroy()
        Model.shared.logsService.trackImportant("PURCHASING - END")
    }
}
