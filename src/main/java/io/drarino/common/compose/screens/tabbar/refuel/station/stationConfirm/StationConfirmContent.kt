/*
 * Draws a confirmation panel for a station refuel, with a white background and rounded top
 * corners. Every label, flag and icon id comes from a StationConfirmModel. The column holds, in
 * order: a short grey bar, a details header, a row of three detail texts, a divider, an optional
 * liters toggle, a money option row and a confirm button. User input goes only outward: the toggle
 * segments call model.updateWithLiters, the money row can call model.showOptions, and the button
 * calls onConfirm. The liters toggle splits its measured width into two equal segments and
 * animates a white highlight between them.
 */
package io.drarino.common.compose.screens.tabbar.refuel.station.stationConfirm

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model
import io.drarino.turbo.R

/**
 * The only composable here; it keeps no state of its own beyond the toggle's animation, so what it
 * shows depends entirely on the model's current values. Taps on the confirm button run three steps
 * in order: a long-press haptic, the sound through Model.shared.musicAction (skipped by the safe
 * call when that action is null), and then onConfirm.
 */
@Composable
fun StationConfirmContent(
    model: StationConfirmModel,
    onConfirm: () -> Unit
) {
    // Read once during composition and captured by the button's click lambda, because a
    // CompositionLocal's current value can only be read in composable scope, not inside a plain
    // click handler.
    val haptics = LocalHapticFeedback.current

    // Only the top corners are rounded, so the bottom edge stays square.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
    ) {





        // The 15dp horizontal padding applies to every child, while vertical padding is zero so
        // that all vertical gaps come from the explicit spacers.
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp, vertical = 0.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            Spacer(modifier = Modifier.height(10.dp))



            // The modifier's width sets the bar length to 47dp and thickness sets its height to
            // 5dp. The 2.5dp clip radius is half that thickness, so both ends come out as full
            // semicircles.
            Divider(
                modifier = Modifier
                    .width(47.dp)
                    .clip(RoundedCornerShape(2.5.dp)),
                thickness = 5.dp,
                color = Color.Black.copy(alpha = 0.1f)
            )





            Spacer(modifier = Modifier.height(25.dp))





            // fillMaxWidth is needed for TextAlign.Start to take effect, because the column
            // centres narrower children. The other section headers use the same pattern so that
            // they sit flush left.
            Text(
                text = model.detailsHeaderText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth()
            )





            Spacer(modifier = Modifier.height(7.dp))





            // Children are measured left to right, so a long column or fuel text leaves less width
            // for the items after it.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Text(
                    text = model.detailsColumnText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color.Black,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.width(12.dp))
                // A 4dp square with 2dp corners renders as a round dot, with 12dp of space on each
                // side.
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(ConstantsColors.D9, RoundedCornerShape(2.dp))
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = model.detailsFuelText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color.Black,
                    textAlign = TextAlign.Start
                )
                Spacer(modifier = Modifier.width(12.dp))
                Box(
                    modifier = Modifier
                        .size(4.dp)
                        .background(ConstantsColors.D9, RoundedCornerShape(2.dp))
                )
                Spacer(modifier = Modifier.width(12.dp))
                Text(
                    text = model.detailsAmountText,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    color = Color.Black,
                    textAlign = TextAlign.Start
                )
            }




            Spacer(modifier = Modifier.height(20.dp))

            // A full-width 1dp line with 20dp of space above and below separates the details from
            // the choices.
            Divider(color = Color.Black.copy(alpha = 0.1f), thickness = 1.dp)

            Spacer(modifier = Modifier.height(20.dp))





            // When litersVisible is false, this whole block is skipped, including its trailing
            // 20dp spacer, so the money header follows the divider's spacer directly.
            if (model.litersVisible) {
                Text(
                    text = model.litersHeaderText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black,
                    textAlign = TextAlign.Start,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(10.dp))
                // BoxWithConstraints exposes maxWidth, which the segment width below needs. The
                // 50dp height leaves 6dp above and below the 38dp segments, matching the 6dp side
                // insets.
                BoxWithConstraints(
                    modifier = Modifier
                        .height(50.dp)
                        .fillMaxWidth()
                        .background(
                            ConstantsColors.DIGITAL_INFO,
                            RoundedCornerShape(10.dp)
                        )
                ) {
                    val leftMargin = 6.dp
                    val space = 12.dp
                    // Two equal segments: 6dp inset on each side plus a 12dp gap between them
                    val blockWidth = (maxWidth - 24.dp) / 2
                    // Worked example with maxWidth of 330dp: blockWidth is (330 − 24) / 2 = 153dp.
                    // The highlight sits at 6dp when litersInUse is false. When it is true, the
                    // highlight sits at 6 + 153 + 12 = 171dp and ends at 324dp, leaving the same
                    // 6dp inset on the right.
                    val highlightOffset = if (model.litersInUse) leftMargin + blockWidth + space else leftMargin
                    // On first composition the value starts at the target, with no animation.
                    // Later flips of litersInUse slide the highlight from its current position to
                    // the new target.
                    val animatedOffset by animateDpAsState(highlightOffset)

                    // Declared before the two segments so that it draws beneath them. The segments
                    // have no background, so the white highlight shows through under whichever
                    // label is active.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(x = animatedOffset)
                            .height(38.dp)
                            .width(blockWidth)
                            .background(Color.White, RoundedCornerShape(10.dp))
                    )

                    // The left segment selects not using liters. Its label is black when it sits
                    // over the highlight, which is when litersInUse is false, and grey otherwise.
                    // The right segment mirrors this colouring.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(x = leftMargin)
                            .height(38.dp)
                            .width(blockWidth)
                            .clickModified { model.updateWithLiters(false) }
                    ) {
                        Text(
                            text = model.litersIgnoreText,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            color = if (model.litersInUse) ConstantsColors.CLOUDY_80 else Color.Black,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }

                    // Its offset equals the highlight's in-use position, so the highlight lands
                    // exactly under this segment when litersInUse becomes true.
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterStart)
                            .offset(x = leftMargin + blockWidth + space)
                            .height(38.dp)
                            .width(blockWidth)
                            .clickModified { model.updateWithLiters(true) }
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                            modifier = Modifier.align(Alignment.Center)
                        ) {
                            Text(
                                text = model.litersUseText,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                color = if (model.litersInUse) Color.Black else ConstantsColors.CLOUDY_80
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            // An icon id of 0 or less means no icon, and its trailing 4dp spacer
                            // is dropped as well. This avoids calling painterResource with 0,
                            // which is never a valid Android resource id.
                            if (model.litersIconResId > 0) {
                                Image(
                                    painter = painterResource(id = model.litersIconResId),
                                    contentDescription = null,
                                    modifier = Modifier
                                )
                                Spacer(modifier = Modifier.width(4.dp))
                            }
                            Text(
                                text = model.litersAmountText,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center,
                                color = if (model.litersInUse) Color.Black else ConstantsColors.CLOUDY_80
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(20.dp))
            }






            Text(
                text = model.moneyHeaderText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = Color.Black,
                textAlign = TextAlign.Start,
                modifier = Modifier.fillMaxWidth()
            )





            Spacer(modifier = Modifier.height(10.dp))

            // All three colours depend only on moneyUsable. When it is false, the background,
            // option text, icon tint and price all turn grey or translucent.
            val bg = if (model.moneyUsable) ConstantsColors.DIGITAL_INFO else Color.Black.copy(alpha = 0.1f)
            val tint = if (model.moneyUsable) Color.Black else ConstantsColors.CLOUDY_80
            val priceColor = if (model.moneyUsable) ConstantsColors.DIGITAL_BEST else ConstantsColors.CLOUDY_80

            // The whole box is clickable, but showOptions runs only when moneyUsable and moneyMore
            // are both true; any other tap is ignored. maxWidth is not read inside this box.
            BoxWithConstraints(
                modifier = Modifier
                    .height(50.dp)
                    .fillMaxWidth()
                    .background(bg, RoundedCornerShape(10.dp))
                    .clickModified {
                        if (model.moneyUsable && model.moneyMore) {
                            model.showOptions()
                        }
                    }
            ) {
                // The option label group and the price group are two separate rows anchored to
                // opposite edges of the same box, rather than one row with a weighted gap.
                Row(
                    modifier = Modifier.align(Alignment.CenterStart),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Spacer(modifier = Modifier.width(12.dp))
                    // As with the liters icon, an id of 0 or less hides both the image and its
                    // 10dp spacer.
                    if (model.moneyOptionIconResId > 0) {
                        Image(
                            painter = painterResource(id = model.moneyOptionIconResId),
                            contentDescription = null,
                            modifier = Modifier,
                            contentScale = ContentScale.Fit
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                    }
                    Text(
                        text = model.moneyOptionText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal,
                        color = tint,
                        textAlign = TextAlign.Start
                    )
                    // This icon is shown only when more options exist and an icon id is set. It
                    // shares the option text's tint, so it also greys out when money is unusable.
                    if (model.moneyMore && model.moneyMoreIconResId > 0) {
                        Spacer(modifier = Modifier.width(5.dp))
                        Box(modifier = Modifier.size(18.dp)) {
                            Icon(
                                painter = painterResource(id = model.moneyMoreIconResId),
                                contentDescription = null,
                                modifier = Modifier.align(Alignment.Center),
                                tint = tint
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier.align(Alignment.CenterEnd),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The reference amount is always grey and struck through, whatever moneyUsable
                    // is. alignByBaseline lines up the 13sp, 16sp and 14sp texts on a common text
                    // baseline instead of centring their boxes.
                    Text(
                        text = model.moneyReferenceText,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold,
                        textDecoration = TextDecoration.LineThrough,
                        color = ConstantsColors.CLOUDY_80,
                        textAlign = TextAlign.End,
                        modifier = Modifier.alignByBaseline()
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    // The trailing space inside the string separates the price from its symbol,
                    // instead of using a spacer.
                    Text(
                        text = "${model.moneyPriceText} ",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = priceColor,
                        textAlign = TextAlign.End,
                        modifier = Modifier.alignByBaseline()
                    )
                    Text(
                        text = model.moneyPriceSymbol,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        color = priceColor,
                        textAlign = TextAlign.End,
                        modifier = Modifier.alignByBaseline()
                    )
                    // The 15dp end spacer keeps the price group inside the box's rounded right
                    // edge, in place of padding on the row.
                    Spacer(modifier = Modifier.width(15.dp))
                }
            }





            Spacer(modifier = Modifier.height(30.dp))





            // While validating, the button is disabled and shows its loading indicator, so confirm
            // cannot be triggered again until isValidating clears.
            CustomButton(
                modifier = Modifier
                    .fillMaxWidth(),
                isEnabled = !model.isValidating,
                isLoading = model.isValidating,
                annotatedText = model.confirmText,
                onClick = {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    Model.shared.musicAction?.invoke(R.raw.monzo_topup)
                    onConfirm()
                },
            )



            // Bottom spacing below the confirm button; the panel has no other bottom padding.
            Spacer(modifier = Modifier.height(15.dp))

        }


    }
}
