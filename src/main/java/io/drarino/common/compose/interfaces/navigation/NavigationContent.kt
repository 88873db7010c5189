/*
 * Draws a full-screen page frame with a colored backdrop, an optional seasonal header image, a
 * 54dp top bar and a rounded panel below it for the caller's content. The bar puts back and close
 * buttons around a one-line title. All parts share one Box, so later children paint over earlier
 * ones. Both the bar and the panel measure from the status bar inset, so the panel starts where
 * the bar ends.
 */
package io.drarino.common.compose.interfaces.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.drarino.common.compose.common.clickModified
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * Visibility and enablement are separate flags, so a button can be shown yet inert; with a null
 * callback, the safe call in the click lambda does nothing.
 */
@Composable
fun NavigationContent(
    title: String,
    annotatedString: AnnotatedString? = null,
    showNY2024: Boolean = false,
    backVisible: Boolean = true,
    backEnabled: Boolean = true,
    closeVisible: Boolean = true,
    closeEnabled: Boolean = true,
    iconColor: Color,
    titleColor: Color,
    backgroundColor: Color,
    contentColor: Color,
    content: @Composable () -> Unit,
    onBack: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = backgroundColor)
            .clickModified { }
    ) {
        // The caller's flag and the shared preference must both be true to show the image.
        // FillWidth scales it to the screen width, and its aspect ratio sets its height.
        if (showNY2024 && Model.shared.preferences.isNY2024) {
            Image(
                painter = painterResource(id = R.drawable.img_ny2024_header),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )
        }

        // Status bar padding comes before the fixed height, so the 54dp bar sits below the inset
        // instead of being squeezed into it.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .align(Alignment.TopCenter)
                .height(54.dp)
                .fillMaxWidth()
        ) {
            // A hidden button leaves no placeholder. The title stays centered because it aligns to
            // the bar's center.
            if (backVisible) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .clickModified(enabled = backEnabled) { onBack?.invoke() }
                ) {
                    Icon(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 16.dp),
                        painter = painterResource(R.drawable.ic_arrow_back),
                        contentDescription = null,
                        tint = iconColor
                    )
                }
            }

            // A non-null annotatedString takes priority; otherwise title is wrapped as plain text.
            Text(
                modifier = Modifier.align(Alignment.Center),
                text = annotatedString ?: AnnotatedString(title),
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                color = titleColor,
                maxLines = 1
            )

            if (closeVisible) {
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .clickModified(enabled = closeEnabled) { onClose?.invoke() }
                ) {
                    Icon(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 16.dp),
                        painter = painterResource(R.drawable.ic_close_white),
                        contentDescription = null,
                        tint = iconColor
                    )
                }
            }
        }

        // The same inset plus 54dp puts the panel's top at the bar's bottom. For example, with a
        // 24dp status bar, the bar spans 24–78dp and the panel starts at 78dp. Clipping before the
        // background cuts children at the 20dp corners as well as the fill.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(top = 54.dp)
                .fillMaxSize()
                .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
                .background(
                    color = contentColor,
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
                )
        ) {
            content()
        }
    }
}
