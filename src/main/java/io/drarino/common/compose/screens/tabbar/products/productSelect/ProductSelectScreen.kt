/*
 * Shows a popup with a header and a list of fuel-type rows, and lets one row be picked. A pick
 * stores the fuel type on the screen's model and in Model.shared preferences. It then raises
 * dismissSignal, a Compose state that recomposes the popup and is passed to PopupContent. Closing
 * happens in two steps: canBeClosed raises the same signal, and it returns false until
 * PopupContent's onDismissed callback has set isDismissed and asked the router to go back.
 */
package io.drarino.common.compose.screens.tabbar.products.productSelect

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.interfaces.popup.PopupContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class ProductSelectScreen(val model: ProductSelectModel): ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.PRODUCT_SELECT
    /**
     * Instead of closing at once, this raises the signal so the popup runs its own dismissal. The
     * first call therefore returns false, and later calls return true only after onDismissed has
     * run.
     */
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }
    /**
     * Set only in onDismissed and read by canBeClosed.
     */
    var isDismissed: Boolean = false
    /**
     * Compose state, so raising it recomposes content. Nothing here resets it to false, so once
     * raised it blocks further picks and makes the popup non-dismissible.
     */
    private var dismissSignal by mutableStateOf(false)

    override val content: @Composable (() -> Unit) = {
        PopupContent(
            {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                    verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(19.dp))
                    Text(
                        text = this@ProductSelectScreen.model.headerText,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(26.dp))
                    LazyColumn(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        itemsIndexed(this@ProductSelectScreen.model.items) { index, item ->
                            ProductSelectItemContent(
                                model = item,
                                isSelected = this@ProductSelectScreen.model.selectedFuelType == item.fuelType,
                                onSelect = {
                                    if (!dismissSignal) {
                                        // Because of the !dismissSignal guard, only the first tap
                                        // counts and taps on the closing popup change nothing. The
                                        // model copy drives the isSelected check for each row.
                                        this@ProductSelectScreen.model.selectedFuelType = item.fuelType
                                        Model.shared.preferences.userFuelType.value = item.fuelType
                                        dismissSignal = true
                                    }
                                }
                            )
                            // Dividers go only between rows: with three items, rows 0 and 1 get
                            // one and row 2 does not.
                            if (index < this@ProductSelectScreen.model.items.size - 1) {
                                Divider(color = Color.Black.copy(alpha = 0.1f), thickness = 1.dp)
                            }

                        }
                        // This is a trailing list item, so the bottom space and the navigation-bar
                        // inset scroll with the rows.
                        item {
                            Spacer(Modifier.height(24.dp))
                            Spacer(Modifier.navigationBarsPadding())
                        }
                    }
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                Model.shared.router.onBack()
            }
        )
    }

    /**
     * Reports the model's current selection under the key fuelType, including a pick made in this
     * popup.
     */
    override val params: Map<String, String>
        get() = mapOf("fuelType" to this.model.selectedFuelType)
}
