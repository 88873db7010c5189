/*
 * Holds the localized texts and observable Compose state for the agreement warning dialog.
 * AgreementWarningScreen reads the rejection flag from it and raises the dismiss signal through
 * it.
 */
package io.drarino.common.compose.screens.tabbar.profile.agreementWarning

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.drarino.common.model.Model

/**
 * Each default is localized when an instance is built without that argument, so the texts follow
 * the language active at construction time.
 */
data class AgreementWarningModel (
    val title: String = Model.shared.localizationService.localizeTextKey("corporate_warning_header"),
    val message: String = Model.shared.localizationService.localizeTextKey("corporate_warning_message"),
    val cancel: String = Model.shared.localizationService.localizeTextKey("corporate_warning_cancel"),
    val confirm: String = Model.shared.localizationService.localizeTextKey("corporate_warning_confirm")
) {
    /**
     * These flags live outside the constructor, so equals, hashCode and copy ignore them, and a
     * copy starts with both false. Because they are backed by mutableStateOf, composables that
     * read them recompose when they change.
     */
    var isRejectingConfirmed: Boolean by mutableStateOf(false)
    var dismissSignal: Boolean by mutableStateOf(false)
}
