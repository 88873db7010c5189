/*
 * Callable object that fetches the localized failed_columnBusy_title text at call time, not once
 * when the object is created.
 */
package io.drarino.common.compose.screens.failed.column

import io.drarino.common.model.Model

object FailedColumnType : () -> String by { Model.shared.localizationService.localizeTextKey("failed_columnBusy_title") }
