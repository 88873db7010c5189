/*
 * The concrete data class behind create(), giving value equality and copy over all six model
 * fields.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.coffeeFailed

internal data class CoffeeFailedModelImpl(
    override val topIconResId: Int,
    override val buttonIconResId: Int,
    override val titleText: String,
    override val subtitleText: String,
    override val helpUrl: String,
    override val helpText: String
) : CoffeeFailedModel
