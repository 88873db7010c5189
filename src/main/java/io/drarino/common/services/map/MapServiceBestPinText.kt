/*
 * Supplies the localized best-price pin label, looked up again from the shared localization
 * service on each call.
 */
package io.drarino.common.services.map

import io.drarino.common.model.Model

internal object MapServiceBestPinText : () -> String {
    override fun invoke(): String {
        return Model.shared.localizationService.localizeTextKey("map_bestPrice")
    }
}
