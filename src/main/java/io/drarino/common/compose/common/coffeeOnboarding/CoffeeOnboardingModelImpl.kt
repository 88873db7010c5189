package io.drarino.common.compose.common.coffeeOnboarding

/**
 * Private to this file, so other code sees only the CoffeeOnboardingModel interface.
 */
private data class CoffeeOnboardingModelImpl(
    override val backgroundIconResId: Int,
    override val closeIconResId: Int,
    override val whatsNewText: String,
    override val titleText: String,
    override val subtitleText: String,
    override val buttonText: String,
) : CoffeeOnboardingModel
