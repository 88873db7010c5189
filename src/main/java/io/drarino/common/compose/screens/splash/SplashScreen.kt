/*
 * Draws the splash screen as a full-size Box that holds the logo. When the NY2024 preference is
 * on, a seasonal picture is added along the bottom edge. The preference is read during
 * composition, so its value at that moment decides whether the picture appears.
 */
package io.drarino.common.compose.screens.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * Shown during START_UP: the logo on the router's background gradient, with the NY2024 picture
 * when that season is on. The state switch replaces it, so it cannot be closed.
 */
class SplashScreen : ScreenInterface() {

    override val tag: ScreenTag = ScreenTag.SPLASH
    /**
     * Transparent, so no solid colour is set for the navigation bar while the splash shows.
     */
    override val navigationBarColor: Color = Color.Transparent

    override val content: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            if (Model.shared.preferences.isNY2024) {
                // FillWidth scales the picture to the screen width and keeps its aspect ratio. It
                // is anchored to the bottom, so any extra height grows upward.
                Image(
                    painter = painterResource(R.drawable.img_ny2024_splash),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
            }
            // Declared after the seasonal picture, so inside the Box the logo is drawn on top
            // wherever the two overlap.
            Image(
                painter = painterResource(R.drawable.splash_logo),
                contentDescription = null,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }

    override fun canBeClosed(): Boolean = false
}
