/*
 * Does nothing and fills a required callback slot where no action applies.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

internal object ProductPackNoOpHandler : Function0<Unit> {
    override fun invoke(): Unit = Unit
}
