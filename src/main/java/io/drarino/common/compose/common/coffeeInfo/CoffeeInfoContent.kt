/*
 * Renders a white, top-rounded panel describing one coffee from a CoffeeInfoModel: a small grey
 * bar, a header with an optional image beside a title and subtitle, a bold description, a numbered
 * list of instructions and a back button. All text and the image URL come from the model, so the
 * panel holds no state of its own. Tapping the button is the only interaction, and it hands
 * navigation to the shared router's onBack.
 */
package io.drarino.common.compose.common.coffeeInfo

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

/**
 * Keeps no state, so any change to the layout's content must come through CoffeeInfoModel;
 * imageUrl is the only field the code treats as nullable.
 */
@Composable
fun CoffeeInfoContent(
    model: CoffeeInfoModel,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, shape = RoundedCornerShape(20.dp, 20.dp, 0.dp, 0.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        Spacer(modifier = Modifier.height(10.dp))

        Box(
            modifier = Modifier
                .width(54.dp)
                .height(6.dp)
                .background(Color.Black.copy(alpha = 0.1f), shape = RoundedCornerShape(3.dp))
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The 20.dp start and 30.dp end insets match the description text and the instruction
        // rows, so all three share one left edge.
        Box(modifier = Modifier.padding(start = 20.dp, end = 30.dp).fillMaxWidth(), contentAlignment = Alignment.TopStart) {

            // With a null imageUrl no image is drawn, but the text column keeps its 84.dp start
            // padding, so the header's left side stays blank.
            model.imageUrl?.let {
                AsyncImage(
                    model = it,
                    contentDescription = null,
                    modifier = Modifier
                        .align(alignment = Alignment.TopStart)
                        .width(68.dp)
                        .height(89.dp),
                    contentScale = ContentScale.FillWidth
                )
            }

            // The 84.dp start padding is the 68.dp image width plus a 16.dp gap, so the text never
            // overlaps the image. The image sits top-aligned while this column is centred
            // vertically, so a header shorter than 89.dp is centred against the image.
            Column(modifier = Modifier
                .padding(start = 84.dp)
                .fillMaxWidth()
                .align(Alignment.CenterStart),
                horizontalAlignment = Alignment.Start) {
                Text(
                    text = model.titleText,
                    modifier = Modifier,
                    color = Color.Black,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Start,
                )

                Text(
                    text = model.subtitleText,
                    modifier = Modifier,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Start,
                )
            }

        }

        Spacer(modifier = Modifier.height(24.dp))



        Text(
            text = model.descriptionText,
            modifier = Modifier.padding(start = 20.dp, end = 30.dp).fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start,
        )

        Spacer(modifier = Modifier.height(20.dp))

        // The index i is zero-based, so the first label reads "1.". Each row is preceded by a
        // 10.dp spacer, so the first instruction sits 20 + 10 = 30.dp below the description. An
        // empty list draws no rows and leaves the two 20.dp spacers back to back.
        model.instructionTexts.forEachIndexed{ i, instructionText ->
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.padding(start = 20.dp, end = 30.dp), verticalAlignment = Alignment.Top) {
                // The fixed 27.dp width with centred text keeps every instruction's text at the
                // same horizontal offset, whether the label is "9." or "10.".
                Text(
                    text = "${i+1}.",
                    modifier = Modifier.width(27.dp),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                )

                Text(
                    text = instructionText,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Start,
                )
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Always enabled and never loading. The 15.dp horizontal padding makes the button slightly
        // wider than the 20.dp-inset text above it.
        CustomButton(
            text = model.backText,
            isEnabled = true,
            isLoading = false,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = Color.White,
                contentColor = ConstantsColors.LIFTED_BLUE
            ),
            border = BorderStroke(1.dp, ConstantsColors.LIFTED_BLUE),
            modifier = Modifier
                .padding(horizontal = 15.dp)
                .fillMaxWidth(),
            onClick = { Model.shared.router.onBack() }
        )

        Spacer(modifier = Modifier.height(10.dp))

    }

}
