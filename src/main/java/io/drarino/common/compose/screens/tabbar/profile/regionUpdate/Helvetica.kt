package io.drarino.common.compose.screens.tabbar.profile.regionUpdate

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily

import io.drarino.turbo.R

/**
 * The Helvetica face from res/font/helvetica.
 */
internal val Helvetica = FontFamily(Font(R.font.helvetica))
