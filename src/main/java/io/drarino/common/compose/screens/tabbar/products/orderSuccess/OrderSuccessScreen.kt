/*
 * Shows the result of an executed order. Its model is created together with the screen, so it
 * captures the order result as it stands at that moment. onCreate reports an analytics event that
 * carries the formatted liters and the raw fuel type. Both the done button and any close request
 * return the router to its root.
 */
package io.drarino.common.compose.screens.tabbar.products.orderSuccess

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

import com.yandex.metrica.YandexMetrica

import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class OrderSuccessScreen : ScreenInterface() {
    override val tag = ScreenTag.ORDER_SUCCESS
    override val statusBarDarkContentEnabled = true
    override val backgroundBrush: Brush = SolidColor(Color.White)
    private var model = OrderSuccessModel.create(
        onTapDone = {
            Model.shared.router.screenPopToRoot()
        }
    )
    override val content = @Composable {
        OrderSuccessContent(model)
    }
    override fun onCreate() {
        super.onCreate()
        YandexMetrica.reportEvent(
            "purchaseFuelSuccess",
            mapOf(
                Pair("liters", model.liters),
                Pair("fuelType", model.fuelType)
            )
        )
    }
    override fun canBeClosed(): Boolean {
        // A close request becomes a pop to root, which also removes the processing screen below.
        // Returning false refuses the plain close of this screen alone.
        Model.shared.router.screenPopToRoot()
        return false
    }
}
