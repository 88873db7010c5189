/*
 * Immutable holder implementing PromoCarcadeModel; PromoCarcadeModel.create is where its values
 * are filled in from localized resources.
 */
package io.drarino.common.compose.screens.tabbar.refuel.promoCarcade

data class PromoCarcadeModelImpl(
    override val iconResId: Int,
    override val headerText: String,
    override val messageText: String,
    override val textList: List<String>,
    override val buttonText: String,
    override val buttonUrl: String,

    override val onClose: (() -> Unit)?
) : PromoCarcadeModel
