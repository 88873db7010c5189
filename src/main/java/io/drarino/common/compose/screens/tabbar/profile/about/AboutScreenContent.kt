/*
 * Lays out the about screen as one centred, vertically scrolling column: the logo, one
 * AboutItemContent for each entry of screen.models in list order, and a full-width button labelled
 * with screen.writeToUs.
 */
package io.drarino.common.compose.screens.tabbar.profile.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.turbo.R

/**
 * The app logo, the screen's rows (version, rights, privacy policy, terms of use) and the write to
 * us button.
 */
@Composable
fun AboutScreenContent(screen: AboutScreen) {
    // Scroll comes before padding, so the side inset applies inside the scrolling content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(30.dp))
        Image(
            painter = painterResource(id = R.drawable.ic_about_logo),
            contentDescription = null
        )
        Spacer(modifier = Modifier.height(20.dp))

        // An empty list leaves the logo directly above the button's 30 dp gap.
        screen.models.forEach { model ->
            AboutItemContent(model)
        }

        Spacer(modifier = Modifier.height(30.dp))
        // remember(screen) keeps one OpenWriteToUsLink across recompositions and builds a new one
        // only when a different screen is passed.
        CustomButton(
            modifier = Modifier.fillMaxWidth(),
            text = screen.writeToUs,
            isEnabled = true,
            isLoading = false,
            onClick = remember(screen) { OpenWriteToUsLink(screen) }
        )
        Spacer(modifier = Modifier.height(20.dp))
    }
}
