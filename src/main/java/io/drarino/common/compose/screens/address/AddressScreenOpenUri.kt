/*
 * Opens a URI as a view intent that is limited to one named package.
 */
package io.drarino.common.compose.screens.address

import android.content.Intent
import android.net.Uri

import io.drarino.common.model.Model

internal object AddressScreenOpenUri : (String, String) -> Unit {
    override fun invoke(packageName: String, uri: String) {
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).apply {
            setPackage(packageName)
        }.also {
            // If the shared model has no open action, the intent is dropped.
            Model.shared.openAction?.invoke(it)
        }
    }
}
