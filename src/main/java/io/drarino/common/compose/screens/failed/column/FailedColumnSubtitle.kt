/*
 * Callable object that returns the shared localization service's failed_columnBusy_warning text,
 * looked up again on every call.
 */
package io.drarino.common.compose.screens.failed.column

import io.drarino.common.model.Model

object FailedColumnSubtitle : () -> String by { Model.shared.localizationService.localizeTextKey("failed_columnBusy_warning") }
