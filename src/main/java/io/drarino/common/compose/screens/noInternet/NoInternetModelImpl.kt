/*
 * Keeps isLoading in Compose state so readers recompose on change; being outside the constructor,
 * equals and copy ignore it.
 */
package io.drarino.common.compose.screens.noInternet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal data class NoInternetModelImpl(
    override val iconResId: Int,
    override val titleText: String,
    override val subtitleText: String,
    override val buttonText: String
) : NoInternetModel {
    override var isLoading: Boolean by mutableStateOf(false)
}
