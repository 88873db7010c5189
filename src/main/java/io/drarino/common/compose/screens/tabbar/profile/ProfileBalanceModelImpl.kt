/*
 * Implements the section model with models held in Compose state, while title is a plain property
 * that Compose does not observe.
 */
package io.drarino.common.compose.screens.tabbar.profile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class ProfileBalanceModelImpl(

    override var title: String

) : ProfileBalanceModel {

    /**
     * Only reassigning the list notifies Compose. Because models sits outside the constructor,
     * data-class equals and copy ignore it.
     */
    override var models by mutableStateOf(emptyList<ProfileBalanceItemModel>())

}
