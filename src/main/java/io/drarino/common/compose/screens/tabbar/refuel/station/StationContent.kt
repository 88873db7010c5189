/*
 * Builds the station refuel screen inside a shared navigation frame. Station details are pinned to
 * the top and the pump area to the bottom, both driven by the same StationModel. White title and
 * icons are drawn over a blue background.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationContent
import io.drarino.common.model.Model

/**
 * Station refuel screen. Back goes through the shared router; the close button is hidden and its
 * handler does nothing.
 */
@Composable
fun StationContent(model: StationModel) {
    // Read once per composition; used only to look up the localized pump title that is handed to
    // the bottom section.
    val localizationService = Model.shared.localizationService
    // The plain title is left empty, and model.annotatedTitle is passed alongside it as the styled
    // heading.
    NavigationContent(
        title = "",
        annotatedString = model.annotatedTitle,
        content = {
            Box(Modifier.fillMaxSize()) {
                // Sits at the top center with 20 dp top padding and full width, so it starts just
                // below the navigation bar area.
                StationTopContent(
                    Modifier
                        .padding(top = 20.dp)
                        .fillMaxWidth()
                        .align(Alignment.TopCenter),
                    model
                )
                // Shares the same Box as the top section, anchored at the bottom center. Because a
                // Box draws children in order, this section paints over the top one wherever the
                // two overlap.
                StationBottomContent(
                    Modifier
                        .fillMaxWidth()
                        .align(Alignment.BottomCenter),
                    localizationService.localizeTextKey("fueling_pump_fuelingPumpTitle"),
                    model
                )
            }
        },
        onBack = {
            Model.shared.router.onBack()
        },
        onClose = { },
        closeVisible = false,
        closeEnabled = true,
        titleColor = Color.White,
        iconColor = Color.White,
        backgroundColor = ConstantsColors.LIFTED_BLUE,
        contentColor = ConstantsColors.LIFTED_BLUE
    )
}
