/*
 * Callable object that looks up the localized text for key failed_columnBusy_error each time it is
 * invoked.
 */
package io.drarino.common.compose.screens.failed.column

import io.drarino.common.model.Model

object FailedColumnReason : () -> String by { Model.shared.localizationService.localizeTextKey("failed_columnBusy_error") }
