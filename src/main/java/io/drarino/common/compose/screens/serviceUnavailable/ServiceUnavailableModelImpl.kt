/*
 * Immutable data class holding the values built by ServiceUnavailableModel.create(), with the
 * loading flag kept in Compose state.
 */
package io.drarino.common.compose.screens.serviceUnavailable

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Model of [ServiceUnavailableModel]
 */
internal data class ServiceUnavailableModelImpl(

    override val iconResId: Int,
    override val titleText: String,
    override val subtitleText: String,
    override val helpText: String,
    override val helpUrl: String,
    override val reportText: String,
    override val buttonText: String,

) : ServiceUnavailableModel {

    /**
     * Starts false, and reads of it recompose when it changes; because it sits outside the
     * constructor, it is left out of equals and copy.
     */
    override var isLoading: Boolean by mutableStateOf(false)
}
