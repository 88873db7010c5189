/*
 * Shows a popup that lists payment options under a header and marks the one equal to the model's
 * selectedOption. Choosing a row or asking to close both set dismissSignal, which PopupContent
 * receives to run its dismiss. When that finishes, onDismissed marks the screen dismissed, passes
 * selectedOption to the model's onSelect and asks the router to go back. canBeClosed therefore
 * returns false until onDismissed has run.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationOptions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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

class StationOptionsScreen(
    internal val model: StationOptionsModel
) : ScreenInterface() {
    override val tag = ScreenTag.STATION_OPTIONS

    /**
     * This is a plain field, not Compose state. Only onDismissed sets it and canBeClosed reads it,
     * so changing it never triggers a recomposition.
     */
    private var isDismissed: Boolean = false

    /**
     * This is Compose state, so setting it recomposes content. That hands the popup the dismiss
     * trigger and makes isDismissible false.
     */
    private var dismissSignal: Boolean by mutableStateOf(false)

    // The first close request starts the dismiss animation; closing is allowed once it has finished.
    override fun canBeClosed(): Boolean {
        // The guard stops repeated close requests from writing state that is already set while the
        // animation runs.
        if (!this.dismissSignal) {
            this.dismissSignal = true
        }
        return this.isDismissed
    }

    override val content: @Composable () -> Unit = {
        PopupContent(
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 15.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(19.dp))

                    Text(
                        text = model.headerText,
                        fontSize = 28.sp,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal,
                        color = Color.Black
                    )

                    Spacer(modifier = Modifier.height(26.dp))

                    LazyColumn (
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Each row is checked against the current selectedOption. A close without
                        // a tap leaves selectedOption at the model's initial value, and
                        // onDismissed still passes that value to onSelect.
                        itemsIndexed(model.items) { index, item ->
                            StationOptionsItemContent(
                                model = item,
                                isSelected = item.option == model.selectedOption,
                                onSelect = {
                                    if (!dismissSignal) {
                                        // Taps after the dismiss has started are ignored, so the
                                        // first choice wins. The option is stored before the
                                        // signal so that onDismissed reports it.
                                        model.selectedOption = item.option
                                        this@StationOptionsScreen.dismissSignal = true
                                    }
                                }
                            )
                            // A divider is drawn only between rows. With 3 items, indices 0 and 1
                            // get one and index 2 does not. An empty list draws no rows or
                            // dividers.
                            if (index < model.items.size - 1) {
                                Divider(
                                    color = Color.Black.copy(alpha = 0.1f),
                                    thickness = 1.dp
                                )
                            }
                        }
                        // This trailing item adds 20 dp below the last row inside the scrolling
                        // list, so the space scrolls with the rows.
                        item {
                            Spacer(modifier = Modifier.height(20.dp))
                        }
                    }
                }
            },
            isDismissible = !dismissSignal,
            dismissSignal = dismissSignal,
            onDismissed = {
                isDismissed = true
                model.onSelect(model.selectedOption)
                Model.shared.router.onBack()
            }
        )
    }
}
