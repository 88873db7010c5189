/*
 * Shows an address as a popup backed by a model built once from the location, address and
 * callbacks. Closing takes two steps: canBeClosed raises a dismiss request, which the popup gets
 * as its dismiss signal and which also stops it being dismissible. It then returns isDismissed,
 * which stays false until something outside this class sets it.
 */
package io.drarino.common.compose.screens.address

import android.location.Location
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag

class AddressScreen(
    location: Location,
    address: String
) : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.ADDRESS

    internal var isDismissed = false
    internal val model = AddressModel.create(
        location = location,
        address = address,
        onCopyText = ModelAddressCallback(address),
        onOpenUri = AddressScreenOpenUri
    )

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = AddressPopupBody(screen = this),
            isDismissible = !isDismissRequested,
            dismissSignal = isDismissRequested,
            onDismissed = AddressDismissAction(screen = this)
        )
    }

    /**
     * Compose state, so setting it recomposes content and tells the popup to dismiss.
     */
    private var isDismissRequested by mutableStateOf(false)

    // The first close request only starts the dismiss animation; closing is allowed once it has finished.
    override fun canBeClosed(): Boolean {
        if (!isDismissRequested) isDismissRequested = true
        return isDismissed
    }

    override fun onPresent() {
        super.onPresent()
        // Runs the model's validate after the base class presentation steps.
        model.validate()
    }

}
