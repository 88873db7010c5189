/*
 * Renders a confirmation screen for a balance replenishment from a BalanceReplenishmentModel,
 * reading only its display strings and resource ids. Two full-size roots are emitted: a
 * ConstraintLayout that places the liters amount, fuel badge and location name around the vertical
 * centre, and a Box that holds a headline near the top and a button at the bottom. Both share one
 * insets-padded modifier and the same horizontal padding, so their content lines up inside the
 * caller's layout. The button's lambda calls Model.shared.router.onBack(), the screen's one
 * action.
 */
package io.drarino.common.compose.screens.balanceReplenishment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

@Composable
fun BalanceReplenishmentContent(model: BalanceReplenishmentModel) {
    // Shared by both roots, so each fills the available space minus the status and navigation bar
    // insets.
    val scaffoldModifier =
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()

    val padding = 15

    // Padding is applied before background, so the white fill only covers the area inside the 15dp
    // side margins and the 20dp bottom margin.
    ConstraintLayout(
        modifier =
            scaffoldModifier
                .padding(horizontal = padding.dp)
                .padding(bottom = 20.dp)
                .background(color = Color.White),
    ) {
        val (separatorRef, topBlockRef) = createRefs()

        // Invisible 80dp anchor centred in the parent; the amount column is pinned to its top
        // edge, so the column always begins 40dp above the vertical centre, whatever the screen
        // height.
        Box(
            modifier =
            Modifier
                .height(80.dp)
                .constrainAs(separatorRef) {
                    centerTo(parent)
                },
        )

        Column(
            modifier =
            Modifier.constrainAs(topBlockRef) {
                top.linkTo(separatorRef.top)
                centerHorizontallyTo(parent)
            },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val offset = 5

            Spacer(modifier = Modifier.height(offset.dp))

            Row(
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The 11dp bottom padding lifts the plus icon off the bottom edge that the outer
                // Row aligns every child to.
                Image(
                    modifier =
                        Modifier
                            .padding(
                                bottom = 11.dp,
                            ),
                    painter = painterResource(model.plusResId),
                    contentDescription = null,
                    contentScale = ContentScale.FillBounds,
                )

                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Both texts use alignByBaseline, which overrides the Row's Top alignment, so
                    // the 70sp amount and the 20sp unit share one text baseline.
                    Text(
                        modifier = Modifier.alignByBaseline(),
                        text = model.liters,
                        color = Color.Black,
                        fontSize = 70.sp,
                        fontWeight = FontWeight.Light,
                    )

                    Spacer(modifier = Modifier.width(offset.dp))

                    Text(
                        modifier =
                        Modifier
                            .alignByBaseline(),
                        text = model.litersSymbol,
                        color = ConstantsColors.CLOUDY_BLUE,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                Spacer(modifier = Modifier.width(10.dp))

                // Padding comes before height, so this box measures 46dp tall while its blue
                // rounded background covers only the upper 30dp, raising the badge 16dp above the
                // row's bottom.
                Box(
                    modifier =
                    Modifier
                        .padding(
                            bottom = 16.dp,
                        ).height(30.dp)
                        .background(
                            ConstantsColors.LIFTED_BLUE,
                            RoundedCornerShape(8.dp),
                        ),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Centred by its own align modifier, which overrides the Box's TopStart
                    // content alignment.
                    Text(
                        modifier =
                        Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.5.dp),
                        text = model.fuelName,
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }

            Text(
                modifier =
                Modifier.padding(
                    horizontal = 20.dp,
                ),
                text = model.locationName,
                color = Color.Black,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    // Second root, with the same insets and side padding but without the bottom margin or the
    // white background.
    Box(
        modifier =
        scaffoldModifier
            .padding(horizontal = padding.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // fillMaxWidth together with TextAlign.Center keeps wrapped success text centred, and the
        // 90dp top padding places it below the top inset.
        Text(
            modifier =
            Modifier
                .align(Alignment.TopCenter)
                .padding(
                    top = 90.dp,
                ).fillMaxWidth(),
            text = model.successText,
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        Column(
            modifier =
            Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Always enabled and never loading; the trailing lambda sends navigation back through
            // the shared router.
            CustomButton(
                isEnabled = true,
                isLoading = false,
                iconResId = model.doneResId,
            ) {
                Model.shared.router.onBack()
            }

            // Keeps the button 15dp above the navigation bar inset, the same value as the side
            // padding.
            Spacer(modifier = Modifier.height(padding.dp))
        }
    }
}
