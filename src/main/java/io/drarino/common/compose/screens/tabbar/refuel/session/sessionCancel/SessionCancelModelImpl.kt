/*
 * Holds the fixed icons, texts and help link for the session-cancel popup, plus one switch flag
 * that Compose observes.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.text.AnnotatedString

internal data class SessionCancelModelImpl(
    override val topIconResId: Int,
    override val infoIconResId: Int,
    override val onIconResId: Int,
    override val offIconResId: Int,
    override val titleText: String,
    override val subtitleText: AnnotatedString,
    override val helpUrl: String,
    override val switchText: String,
    override val buttonText: String,
) : SessionCancelModel {
    /**
     * Starts false; mutableStateOf makes composables that read isOn recompose when the switch
     * changes.
     */
    override var isOn: Boolean by mutableStateOf(false)
}
