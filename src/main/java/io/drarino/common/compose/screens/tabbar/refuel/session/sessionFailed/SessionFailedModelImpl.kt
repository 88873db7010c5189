/*
 * Holds the plain, immutable values that the SessionFailedModel factories fill in, including the
 * confirm callback.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed

internal data class SessionFailedModelImpl(
    override val iconResId: Int,
    override val titleText: String,
    override val subtitleText: String,
    override val helpText: String,
    override val helpUrl: String,
    override val buttonText: String,
    override val reason: SessionFailedReason,
    override val onConfirm: () -> Unit,
) : SessionFailedModel
