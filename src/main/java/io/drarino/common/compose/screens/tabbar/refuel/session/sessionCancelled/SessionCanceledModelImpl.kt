/*
 * Holds the four display values as read-only properties, with data-class equality and copy.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancelled

data class SessionCanceledModelImpl(
    override val titleText: String,
    override val messageText: String,
    override val helpText: String,
    override val okIconResId: Int,
): SessionCanceledModel
