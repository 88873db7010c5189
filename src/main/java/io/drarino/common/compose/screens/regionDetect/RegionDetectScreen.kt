/*
 * Shows a white full-screen page with an optional icon, a localized title and subtitle, and a
 * spinning progress indicator at the bottom. The icon id and both strings are read from
 * `Model.shared` once, when the screen object is built, so that model must be ready before
 * construction. The content lambda then only lays these values out: a top-anchored column for icon
 * and texts, with the spinner placed separately in the same box.
 */
package io.drarino.common.compose.screens.regionDetect

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class RegionDetectScreen : ScreenInterface() {

    override val tag = ScreenTag.REGION_DETECT
    /**
     * The background is plain white, so dark status-bar content is what stays readable.
     */
    override val statusBarDarkContentEnabled = true
    override val backgroundBrush: Brush = SolidColor(Color.White)

    /**
     * This is looked up once per screen instance; a value of zero or below makes the layout skip
     * the image.
     */
    private val iconResId = Model.shared.resources.getDrawableResId("ic_detect_region")
    /**
     * Title and subtitle are fixed strings taken at construction, and recomposition reuses them.
     */
    private val header = Model.shared.localizationService.localizeTextKey("regions_detect_title_v2")
    private val message = Model.shared.localizationService.localizeTextKey("regions_detect_subtitle_v2")
    override val content: @Composable () -> Unit = {
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.align(Alignment.TopCenter).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // With no icon, the 100 dp and 85 dp spacers still stack, leaving a 185 dp gap
                // above the title.
                Spacer(Modifier.height(100.dp))

                // Android resource ids are positive, so this check keeps `painterResource` from
                // being called without a real drawable.
                if (iconResId > 0) {
                    // A null description marks the icon as decorative for accessibility services.
                    Image(
                        painter = painterResource(id = iconResId),
                        contentDescription = null,
                    )
                }

                Spacer(Modifier.height(85.dp))
                // The 17 dp padding on each side centres the text in the full width minus 34 dp.
                Text(
                    modifier = Modifier
                        .padding(horizontal = 17.dp)
                        .fillMaxWidth(),
                    text = header,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                )

                Spacer(Modifier.height(40.dp))
                Text(
                    modifier = Modifier
                        .padding(horizontal = 17.dp)
                        .fillMaxWidth(),
                    text = message,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                )
            }
            // With no progress value this indicator spins indefinitely. It sits in the `Box`, not
            // the `Column`, so it stays 28 dp above the bottom inset however long the texts are.
            CircularProgressIndicator(
                modifier = Modifier
                    .padding(bottom = 28.dp)
                    .align(Alignment.BottomCenter)
                    .size(24.dp),
                color = ConstantsColors.LIFTED_BLUE,
                strokeWidth = 2.dp,

            )
        }
    }

}
