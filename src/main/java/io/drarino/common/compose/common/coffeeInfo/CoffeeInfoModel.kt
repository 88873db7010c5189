/*
 * Builds the read-only content for a coffee info popup. The factory trims the given name and
 * fetches every text once from the shared localization service. It then packs the texts and the
 * image URL into the internal implementation. A model keeps the texts it was created with.
 */
package io.drarino.common.compose.common.coffeeInfo

import io.drarino.common.model.Model

/**
 * Model for coffee information.
 * Contains localized content for the coffee info popup.
 */
interface CoffeeInfoModel {
    val imageUrl: String?
    val titleText: String
    val subtitleText: String
    val descriptionText: String
    val instructionTexts: List<String>
    val backText: String

    companion object {
        fun create(name: String, imageUrl: String?): CoffeeInfoModel {
            val ls = Model.shared.localizationService
            // Drop a two-character suffix that starts with a space
            val coffeeNameClean = if (name.takeLast(2).startsWith(" ")) {
                // For example, "Mocha 2" ends in " 2", so it becomes "Mocha". A lone space becomes
                // an empty string. A one-letter name stays unchanged.
                name.dropLast(2)
            } else {
                name
            }

            // The cleaned name fills the placeholder in the localized title pattern. An extra
            // argument with no placeholder is ignored.
            val titleText = ls.localizeTextKey("coffeeInfo_titleArgs").format(coffeeNameClean)
            val subtitleText = ls.localizeTextKey("coffeeInfo_subtitle")
            val descriptionText = ls.localizeTextKey("coffeeInfo_description")
            val backText = ls.localizeTextKey("coffeeInfo_backButton")

            // Skip instructions that are blank or come back as their own key
            val instructionTexts = mutableListOf<String>()
            // The checks keep the order P1 to P4, so the list holds zero to four entries.
            ls.localizeTextKey("coffeeInfo_instructionP1").let { if (it.isNotBlank() && it != "coffeeInfo_instructionP1") instructionTexts.add(it) }
            ls.localizeTextKey("coffeeInfo_instructionP2").let { if (it.isNotBlank() && it != "coffeeInfo_instructionP2") instructionTexts.add(it) }
            ls.localizeTextKey("coffeeInfo_instructionP3").let { if (it.isNotBlank() && it != "coffeeInfo_instructionP3") instructionTexts.add(it) }
            ls.localizeTextKey("coffeeInfo_instructionP4").let { if (it.isNotBlank() && it != "coffeeInfo_instructionP4") instructionTexts.add(it) }

            return CoffeeInfoModelImpl(
                imageUrl = imageUrl,
                titleText = titleText,
                subtitleText = subtitleText,
                descriptionText = descriptionText,
                instructionTexts = instructionTexts,
                backText = backText
            )
        }
    }
}
