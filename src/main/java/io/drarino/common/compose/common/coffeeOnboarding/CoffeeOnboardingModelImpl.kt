package io.drarino.common.compose.common.coffeeOnboarding

/**
 * Internal, so code outside the module sees only the CoffeeOnboardingModel interface.
 */
internal data class CoffeeOnboardingModelImpl(
    override val backgroundIconResId: Int,
    override val closeIconResId: Int,
    override val whatsNewText: String,
    override val titleText: String,
    override val subtitleText: String,
    override val buttonText: String,
) : CoffeeOnboardingModel
