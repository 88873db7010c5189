/*
 * Implements ProfileItemModel. The subtitle is held in Compose snapshot state, so writes to it
 * reach any composition reading it. The other fields are plain properties.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.runtime.mutableStateOf

internal data class ProfileItemModelImpl(
    override val tag: ProfileItemTags,
    override var title: String,
    override var iconResId: Int? = null,
    override var showHeader: Boolean = false,
    override var showSeparator: Boolean = false,
    override var onSelect: (() -> Unit)? = null,
) : ProfileItemModel {
    /**
     * The subtitle is declared in the class body, outside the constructor, so equals, hashCode,
     * toString and copy ignore it. A copy therefore starts with a null subtitle.
     */
    private val subtitleState = mutableStateOf<String?>(null)
    override var subtitle: String?
        get() = subtitleState.value
        set(value) {
            subtitleState.value = value
        }
}
