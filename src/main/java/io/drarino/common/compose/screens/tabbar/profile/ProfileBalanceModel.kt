/*
 * Describes the balance section as a localized title plus a list of rows. create() sets only the
 * title, and models stays empty until a caller assigns it.
 */
package io.drarino.common.compose.screens.tabbar.profile

import io.drarino.common.model.Model

interface ProfileBalanceModel {

    var title: String

    var models: List<ProfileBalanceItemModel>

    companion object {

        fun create(): ProfileBalanceModel {
            val localizationService = Model.shared.localizationService

            return ProfileBalanceModelImpl(
                title = localizationService.localizeTextKey("profile_items_myBalance"),
            )
        }
    }
}
