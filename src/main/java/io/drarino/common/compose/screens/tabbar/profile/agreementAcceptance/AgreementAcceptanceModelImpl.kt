/*
 * Implements the agreement model as a data class: the constructor carries the fixed texts and
 * callbacks, and the progress flags live in the body.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class AgreementAcceptanceModelImpl(

    override var header: String,
    override var messages: List<String>,

    override var reject: String,
    override var onReject: () -> Unit,

    override var accept: String,
    override var onAccept: () -> Unit

) : AgreementAcceptanceModel {

    /**
     * These are Compose state, so setting them recomposes readers. As body properties they are
     * left out of equals, hashCode and copy.
     */
    override var isRejecting by mutableStateOf(false)
    override var isAccepting by mutableStateOf(false)
}
