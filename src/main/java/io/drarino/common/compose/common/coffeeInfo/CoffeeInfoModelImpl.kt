/*
 * Holds the values built by the factory, with value equality as a data class.
 */
package io.drarino.common.compose.common.coffeeInfo

internal data class CoffeeInfoModelImpl(
    override val imageUrl: String?,
    override val titleText: String,
    override val subtitleText: String,
    override val descriptionText: String,
    override val instructionTexts: List<String>,
    override val backText: String
): CoffeeInfoModel
