/*
 * Shows a popup that lists fuel types from the model and marks the current one by comparing each
 * item's fuelType with model.selectedFuelType. Tapping an item and a close request through
 * canBeClosed both set dismissSignal, which is passed to PopupContent along with its negation. The
 * final callback passed to PopupContent reports model.selectedFuelType through model.onSelect and
 * then calls the router's onBack. isDismissed stays false until that callback runs, so canBeClosed
 * keeps refusing until then.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini.stationFuelTypes

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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

class StationFuelTypesScreen(
    private val model: StationFuelTypesModel
) : ScreenInterface() {

    override val tag = ScreenTag.STATION_FUEL_TYPES

    /**
     * A plain field rather than Compose state, since in this code only canBeClosed reads it, so
     * changing it needs no recomposition.
     */
    private var isDismissed = false
    /**
     * Observable state, so setting it recomposes the popup and flips both flags passed to
     * PopupContent; the code only ever moves it from false to true.
     */
    private var dismissSignal by mutableStateOf(false)

    override val content: @Composable (() -> Unit) = {
        PopupContent(
            {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Spacer(
                        modifier = Modifier.height(19.dp)
                    )
                    Text(
                        text = model.headerText,
                        modifier = Modifier.fillMaxWidth(),
                        color = Color.Black,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                    Spacer(
                        modifier = Modifier.height(26.dp)
                    )

                    LazyColumn(
                        modifier = Modifier,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        itemsIndexed(
                            items = model.items
                        ) { i, item ->
                            StationFuelTypesItemContent(
                                item = item,
                                isSelected = model.selectedFuelType == item.fuelType,
                                onClick = {
                                    if (!dismissSignal) {
                                        // The check above ignores every tap after the first, so a
                                        // second tap during the dismiss cannot overwrite the
                                        // choice before onSelect reports it.
                                        model.selectedFuelType = item.fuelType
                                        dismissSignal = true
                                    }
                                }
                            )

                            // Dividers go only between items: with 3 items, indices 0 and 1 get
                            // one and index 2 does not.
                            if (i < model.items.size - 1) {
                                Divider(
                                    color = Color.Black.copy(alpha = 0.1f),
                                    thickness = 1.dp
                                )
                            }
                        }

                        // This bottom spacer is a separate list entry after the last fuel type, so
                        // no divider is drawn above it.
                        item {
                            Spacer(
                                modifier = Modifier.height(44.dp)
                            )
                        }

                    }
                }
            },
            {},
            !dismissSignal,
            dismissSignal,
            {
                isDismissed = true

                // When the close came from canBeClosed without a tap, this reports whatever
                // selectedFuelType the model already held.
                model.onSelect(model.selectedFuelType)
                Model.shared.router.onBack()
            },
            null
        )
    }

    // The first close request starts the dismiss animation; closing is allowed once it has finished.
    override fun canBeClosed(): Boolean {
        if (!dismissSignal) {
            dismissSignal = true
        }
        return isDismissed
    }

}
