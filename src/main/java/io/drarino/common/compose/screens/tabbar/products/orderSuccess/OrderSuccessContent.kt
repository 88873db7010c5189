/*
 * Renders an order-success screen from an OrderSuccessModel: a large liters figure with its unit
 * symbol and a fuel-name badge, a bold success heading near the top, and a done button at the
 * bottom. Two layers are emitted one after another, each filling the available size. The first is
 * a ConstraintLayout that places the amount row relative to a hidden anchor. The second is a Box
 * that holds the heading and the button. Tapping the button calls onTapDone, which is the only
 * interaction.
 */
package io.drarino.common.compose.screens.tabbar.products.orderSuccess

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

@Composable
fun OrderSuccessContent(model: OrderSuccessModel) {
    // Padding comes before background in the chain, so the white fill covers only the inset area
    // and leaves the 15dp sides and the 20dp bottom margin unpainted.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 15.dp)
            .padding(bottom = 20.dp)
            .background(Color.White)
    ) {
        // createRefs returns one reference per constrained child, here the anchor and the column.
        val (boxRef, columnRef) = createRefs()
        // Invisible anchor centred in the layout; the amount row hangs from its top edge
        Box(
            modifier = Modifier
                .height(80.dp)
                .constrainAs(boxRef) {
                    // Centring an 80dp-tall box puts its top edge 40dp above the layout's vertical
                    // midpoint.
                    centerTo(parent)
                }
        )
        Column(
            modifier = Modifier.constrainAs(columnRef) {
                // Tying the column's top to the anchor's top starts the amount row 40dp above the
                // centre, so the 70sp figure sits around the middle instead of starting below it.
                top.linkTo(boxRef.top)
                centerHorizontallyTo(parent)
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(5.dp))
            // Bottom alignment lines up the icon, number block and badge at their lower edges. The
            // icon's 11dp and the badge's 16dp bottom padding then lift them off that shared edge.
            Row(verticalAlignment = Alignment.Bottom) {
                // The image has no size modifier, so it takes the painter's intrinsic size, and
                // FillBounds scales to those bounds.
                Image(
                    painter = painterResource(model.plusResId),
                    contentDescription = null,
                    modifier = Modifier.padding(bottom = 11.dp),
                    contentScale = ContentScale.FillBounds
                )
                Row {
                    // Both texts align by baseline, so the 20sp symbol sits on the same line as
                    // the 70sp number rather than at its top.
                    Text(
                        text = model.liters,
                        modifier = Modifier.alignByBaseline(),
                        color = Color.Black,
                        fontSize = 70.sp,
                        fontWeight = FontWeight.Light
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = model.litersSymbol,
                        modifier = Modifier.alignByBaseline(),
                        color = ConstantsColors.CLOUDY_BLUE,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Spacer(modifier = Modifier.width(10.dp))
                // The badge has a fixed height of 30dp, and its width wraps the fuel name plus
                // 8.5dp on each side.
                Box(
                    modifier = Modifier
                        .padding(bottom = 16.dp)
                        .height(30.dp)
                        .background(
                            ConstantsColors.LIFTED_BLUE,
                            RoundedCornerShape(8.dp)
                        )
                ) {
                    Text(
                        text = model.fuelName,
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 8.5.dp),
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 15.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Align comes before the 90dp top padding, so the heading is pushed down from the
        // top-centre. Centre alignment across the full width keeps wrapped lines centred.
        Text(
            text = model.successText,
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(top = 90.dp)
                .fillMaxWidth(),
            color = ConstantsColors.LIFTED_BLUE,
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The button is always enabled and never shows a loading state. When onTapDone is
            // null, a tap does nothing.
            CustomButton(
                iconResId = model.doneResId,
                isEnabled = true,
                isLoading = false,
                onClick = { model.onTapDone?.invoke() }
            )
            // This spacer after the button keeps 15dp of space between the button and the bottom
            // edge.
            Spacer(modifier = Modifier.height(15.dp))
        }
    }
}
