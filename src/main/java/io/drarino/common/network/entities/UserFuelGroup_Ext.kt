/*
 * Looks up localized list header and banner texts keyed by the group's tag.
 */
package io.drarino.common.network.entities

import io.drarino.common.model.Model

fun UserFuelGroup.localizedListHeader() = Model.shared.localizationService.localizeTextKey("packs_list_header_" + tag)

fun UserFuelGroup.localizedListBannerUptitle() = Model.shared.localizationService.localizeTextKey("packs_list_bannerUptitle_" + tag)
