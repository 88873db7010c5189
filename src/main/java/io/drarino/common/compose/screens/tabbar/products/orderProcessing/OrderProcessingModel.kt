/*
 * Holds the data behind the order-processing screen and a factory that fills it with localized
 * strings. The implementation stores the texts in Compose snapshot state, so reassigning one
 * recomposes any view that reads it, while onTapHelp is a plain property.
 */
package io.drarino.common.compose.screens.tabbar.products.orderProcessing

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.model.Model

interface OrderProcessingModel {

    var processingText: String
    var helpText: String
    var helpUrl: String

    var onTapHelp: ((String) -> Unit)?

    companion object {

        fun create(onTapHelp: ((String) -> Unit)? = null): OrderProcessingModel {

            // The three keys are looked up once at creation, so the texts stay as they are unless
            // they are assigned again later.
            val localization = Model.shared.localizationService

            return OrderProcessingModelImpl(onTapHelp = onTapHelp)
                .apply {
                    this@apply.processingText = localization.localizeTextKey("replenishAccount_progressView_header")
                    this@apply.helpText = localization.localizeTextKey("replenishAccount_progressView_helpButton")
                    this@apply.helpUrl = localization.localizeTextKey("replenishAccount_progressView_helpUrl")
                }
        }
    }
}

/**
 * As a data class with only onTapHelp in its constructor, equals and hashCode compare that
 * callback alone and ignore all three texts.
 */
private data class OrderProcessingModelImpl(
    override var onTapHelp: ((String) -> Unit)? = null
) : OrderProcessingModel {

    /**
     * Starts empty until create assigns the localized value.
     */
    override var processingText by mutableStateOf("")
    override var helpText by mutableStateOf("")
    override var helpUrl by mutableStateOf("")
}
