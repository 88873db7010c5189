/*
 * Declares the state and input callback that MagnitCardAddContent reads, with mutable flags;
 * create() returns a new MagnitCardAddModelImpl on each call.
 */
package io.drarino.common.compose.screens.tabbar.products.productsMagnit.magnitCardAdd

internal interface MagnitCardAddModel {
    val header: String
    val inputPlaceholder: String
    val button: String
    var isSaveEnabled: Boolean
    var isInputEnabled: Boolean
    var isSaveProcessing: Boolean
    var card: String

    fun onValueChange(value: String)

    companion object {
        fun create(): MagnitCardAddModel = MagnitCardAddModelImpl()
    }
}
