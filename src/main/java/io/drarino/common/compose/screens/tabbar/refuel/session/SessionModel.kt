/*
 * Declares the state and operations behind a refuel session screen, plus two factories that build
 * a SessionModelImpl. createSaved wraps a fueling session that has already started and reuses its
 * fueling id. createMixed begins with a fresh random id and then calls the instance's createMixed
 * with the order parameters and an optional promo. Callers read the text, icon and animation
 * properties, and drive the model through createOrder, onSwitchStatus and stopAll.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import io.drarino.common.network.entities.FuelingMixedPut
import io.drarino.common.network.entities.FuelingPromo
import io.drarino.common.network.entities.FuelingSession
import io.drarino.common.network.entities.FuelingSessionStatus
import io.drarino.common.network.entities.GasStation
import io.drarino.common.network.entities.PaymentOption
import io.drarino.common.network.entities.ShoppingProduct
import java.util.UUID

interface SessionModel
{
    companion object
    {
        /**
         * Create saved [SessionModel] instance to show an already initiated session
         */
        fun createSaved(gasStation: GasStation, paymentOption: PaymentOption, fuelType: String, fuelingSession: FuelingSession): SessionModel
        {
            // The saved session's own fuelingId becomes the model id, and the session object
            // itself is handed to the constructor.
            return SessionModelImpl(
                fuelingSession.fuelingId,
                gasStation, paymentOption, fuelType, fuelingSession
            ).apply {
                // Set inside apply before pingSession, so the ping runs on an instance already
                // marked as presenting filling.
                isFillingPresented = true
                pingSession()
            }
        }

        /**
         * Create new [SessionModel] instance that creates a mixed fueling order and shows the initiated session
         */
        fun createMixed(params: FuelingMixedPut, paymentOption: PaymentOption, gasStation: GasStation, fuelingPromo: FuelingPromo?, onServiceFailed: (()->Unit)? = null, onAcquiringFailed: (()->Unit)? = null): SessionModel
        {
            // A random UUID string becomes the id because no FuelingSession exists yet; the fuel
            // type comes from params, and both failure callbacks default to null.
            return SessionModelImpl(
                UUID.randomUUID().toString(),
                gasStation, paymentOption, params.fuelType, onServiceFailed = onServiceFailed, onAcquiringFailed = onAcquiringFailed
            ).apply {
                // With two arguments this cannot match the companion function, so it resolves to
                // the new instance's own createMixed.
                createMixed(params, fuelingPromo)
            }
        }
    }

    fun createOrder(product: ShoppingProduct)

    fun onSwitchStatus(status: FuelingSessionStatus)

    var showDebug: Boolean
    var animationDurationMS: Int

    var amount: Double
    var amountText: String
    var amountValueText: String
    var fuelType: String
    var fuelText: String
    var fuelValueText: String
    var pumpText: String
    var pumpValueText: String

    var statusValue: String

    var fuelingSession: FuelingSession?
    var fuelingId: String
    val completedModel: SessionCompletedModel

    var gasStation: GasStation
    var paymentOption: PaymentOption

    var boringIconResId: Int
    var closeIconResId: Int
    var doneIconResId: Int
    var gunIconResId: Int
    var waterIconResId: Int

    var startedMessageText: String

    var fillingTitleText: String
    var fillingSubtitleText: String
    var isCancelling: Boolean

    var waterTarget: Float

    val fuelingSpeed: Double

    var shoppingAvailable: Boolean
    var shoppingTitle: String
    var shoppingSubtitle: String
    var shoppingItems: List<SessionCoffeeItemModel>

    var coffeeBannerTitle: String
    var isCoffeePromoActive: Boolean

    var closeText: String

    var submittingText: String
    var submitTitleText: String
    var submitCancelText: String
    var completedAmountText: String

    var positiveTitleText: String
    var positiveSubtitleText: String
    var positiveWaitingText: String

    var showWaiting: Boolean

    val debugStatusList: List<FuelingSessionStatus>

    var serviceFailed: Boolean

    // Null unless supplied through createMixed; createSaved passes neither.
    val onServiceFailed: (()->Unit)?
    val onAcquiringFailed: (()->Unit)?

    var submittingDotCount: Int
    var submittingDotIndex: Int

    fun stopAll()
}
