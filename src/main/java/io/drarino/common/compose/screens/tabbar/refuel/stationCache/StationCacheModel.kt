/*
 * Holds the strings and state that the station-cache sheet reads, plus the retry callback. create
 * resolves every string through the shared localization service and returns an implementation
 * holding them.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationCache

import io.drarino.common.model.Model

interface StationCacheModel {

  var loadingTitle: String

  var loadingSubtitle: String

  var errorTitle: String

  var errorSubtitle: String

  var errorButton: String

  /**
   * The sheet reads this on each composition to pick its offset, its texts and its button or
   * spinner.
   */
  var state: StationCacheState

  val onRetry: () -> Unit

  companion object {

    fun create(
      onRetry: () -> Unit
    ): StationCacheModel {
      // Each string is looked up once, when create runs, and stored as it is; the sheet reads only
      // the stored values.
      val localizationService = Model.shared.localizationService
      val loadingTitle = localizationService.localizeTextKey("gasStationCache_loading_title")
      val loadingSubtitle = localizationService.localizeTextKey("gasStationCache_loading_subtitle")
      val errorTitle = localizationService.localizeTextKey("gasStationCache_error_title")
      val errorSubtitle = localizationService.localizeTextKey("gasStationCache_error_subtitle")
      val errorButton = localizationService.localizeTextKey("gasStationCache_error_button")
      return StationCacheModelImpl(
        loadingTitle = loadingTitle,
        loadingSubtitle = loadingSubtitle,
        errorTitle = errorTitle,
        errorSubtitle = errorSubtitle,
        errorButton = errorButton,
        onRetry = onRetry
      )
    }

  }

}
