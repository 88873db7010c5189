/*
 * Immutable value holder behind VersionUnsupportedModel, with data-class equality over all five
 * fields.
 */
package io.drarino.common.compose.screens.versionUnsupported

internal data class VersionUnsupportedModelImpl(
    override val iconResId: Int,
    override val titleText: String,
    override val subtitleText: String,
    override val link: String,
    override val buttonText: String
) : VersionUnsupportedModel
