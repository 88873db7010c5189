/*
 * Lays out the full-screen notice shown when this app version is no longer supported, with no
 * state of its own. Two spacers of equal weight split the free height, so the icon and texts sit
 * centered in the space above the button. The button stays at the bottom with a 15 dp margin below
 * it and runs the update action passed in by the caller.
 */
package io.drarino.common.compose.screens.versionUnsupported

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Icon, title and subtitle in the middle, the update button at the bottom.
 */
@Composable
internal fun VersionUnsupportedContent(model: VersionUnsupportedModel, onUpdate: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // This spacer and the one after the subtitle both have weight 1, so each takes half of the
        // leftover height.
        Spacer(modifier = Modifier.weight(1f))
        // A resource id of 0 means no icon.
        if (model.iconResId > 0) {
            Image(painter = painterResource(model.iconResId), contentDescription = null)
            // The 20 dp gap goes with the icon, so with no icon the block is 20 dp shorter and the
            // weighted spacers center it again.
            Spacer(modifier = Modifier.height(20.dp))
        }
        Text(
            text = model.titleText,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 28.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = model.subtitleText,
            modifier = Modifier.fillMaxWidth(),
            color = ConstantsColors.CLOUDY_80,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.weight(1f))
        // No modifier is passed, so the button's width is whatever CustomButton gives by default.
        CustomButton(
            text = model.buttonText,
            isEnabled = true,
            isLoading = false,
            onClick = onUpdate
        )
        Spacer(modifier = Modifier.height(15.dp))
    }
}
