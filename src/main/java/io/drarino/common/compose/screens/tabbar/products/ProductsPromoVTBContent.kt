/*
 * Renders a fixed 205 by 230 dp promo card as a composable that takes its data from a
 * ProductsModel. The outer Box is the tap target and hands onSelect to clickModified. Inside it, a
 * white rounded card with a shadow holds an optional icon along its bottom edge, and a Column
 * placed on top of the card shows the header text. The caller supplies the header font size.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import io.drarino.common.compose.common.clickModified

@Composable
fun ProductsPromoVTBContent(
	model: ProductsModel,
	headerFont: TextUnit,
	onSelect: () -> Unit
) {
	Box(
		modifier = Modifier
			.size(205.dp, 230.dp)
			.clickModified { onSelect() }
	) {

		// The shadow comes before the clip so that it is drawn outside the rounded edge. The clip
		// comes last so the icon's corners are cut to the 20 dp radius.
		Box(
			modifier = Modifier
				.fillMaxSize()
				.shadow(5.dp, shape = RoundedCornerShape(20.dp))
				.background(
					color = Color.White,
					shape = RoundedCornerShape(20.dp)
				)
				.clip(shape = RoundedCornerShape(20.dp))
		) {

			// An id of zero or below means there is no icon, so painterResource is skipped.
			if (model.promoVTBIconResId > 0) {
				Image(
					painter = painterResource(model.promoVTBIconResId),
					contentDescription = null,
					modifier = Modifier
						.align(Alignment.BottomCenter)
						.fillMaxWidth()
				)
			}
		}

		// This Column is declared after the card, so it is drawn above it and the header overlays
		// the icon.
		Column(
			modifier = Modifier
				.align(Alignment.TopStart)
				.padding(horizontal = 15.dp)
				.padding(top = 15.dp)
				.fillMaxWidth(),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {

			Text(
				text = model.promoVTBHeaderText,
				modifier = Modifier
					.fillMaxWidth(),
				color = Color.Black,
				fontSize = headerFont,
				fontWeight = FontWeight.Bold,
				textAlign = TextAlign.Start
			)
		}
	}
}
