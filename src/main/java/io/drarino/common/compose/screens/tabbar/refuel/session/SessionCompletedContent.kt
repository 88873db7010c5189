/*
 * Renders a summary of a finished session as up to four title/value rows, all driven by one
 * SessionCompletedModel: paid, reserved, returned and, below a divider, accrued. Nothing is drawn
 * unless isVisible is true, and each row appears only when its value strings are non-blank, so the
 * model's text fields serve both as content and as visibility switches. Each row is a Box that
 * pins the title to the start edge and the values to the end edge, so the two sides share one line
 * without wrapping. A single litersIconResId feeds every liters display, and a value of zero or
 * less hides both the icon and its liters text.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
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

import io.drarino.common.compose.constants.ConstantsColors

/**
 * Holds no remembered state and reads only the model, so what is shown changes only when the
 * caller recomposes with a different model.
 */
@Composable
fun SessionCompletedContent(
    model: SessionCompletedModel
) {
    // When isVisible is false nothing is emitted, so the block takes no space in the parent
    // layout.
    if (model.isVisible) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 28.dp,
                    end = 30.dp,
                )
        ) {
            // The paid row shows if either value is present. isBlank also treats whitespace-only
            // strings as empty, so " " hides a value. The title is not checked, so a blank
            // paidTitleText still yields a row with only the values.
            if (model.paidLitersText.isBlank().not() || model.paidMoneyText.isBlank().not()) {
                // This Box has no fixed height, unlike the later rows pinned to 22dp, so it takes
                // the height of its taller child.
                Box(
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = model.paidTitleText,
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Left
                    )

                    // The values Row is aligned to CenterEnd and grows leftward from the end edge.
                    // A long title and long values can therefore overlap instead of pushing each
                    // other.
                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon and the liters text sit inside one check. With paidLitersText
                        // "10 L" and litersIconResId 0, no liters appear at all, and paidMoneyText
                        // "500" still shows.
                        if (model.paidLitersText.isBlank().not() && model.litersIconResId > 0) {
                            Image(
                                painter = painterResource(id = model.litersIconResId),
                                contentDescription = null
                            )

                            Spacer(modifier = Modifier.width(9.dp))

                            Text(
                                modifier = Modifier,
                                text = model.paidLitersText,
                                color = ConstantsColors.LIFTED_BLUE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Left
                            )
                        }

                        // This check tests only the two strings, not the icon id. The separator
                        // group is a 12dp gap, a 1dp by 16dp bar and another 12dp gap, adding 25dp
                        // of width between the values.
                        if (model.paidLitersText.isBlank().not() && model.paidMoneyText.isBlank().not()) {
                            Spacer(modifier = Modifier.width(12.dp))

                            Box(
                                modifier = Modifier
                                    .height(16.dp)
                                    .width(1.dp)
                                    .background(ConstantsColors.D9)
                            )

                            Spacer(modifier = Modifier.width(12.dp))
                        }

                        // Money is shown whenever its text is non-blank, independent of the icon
                        // id, so it can be the row's only value.
                        if (model.paidMoneyText.isBlank().not()) {
                            Text(
                                modifier = Modifier,
                                text = model.paidMoneyText,
                                color = ConstantsColors.LIFTED_BLUE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Right
                            )
                        }
                    }
                }
            }

            // The reserved row depends only on reservedMoneyText; a blank reservedTitleText still
            // shows the amount alone. The 12dp spacer is added even when the paid row above was
            // skipped, which leaves a top gap in that case.
            if (model.reservedMoneyText.isBlank().not()) {
                Spacer(modifier = Modifier.height(12.dp))

                // The fixed 22dp height keeps this row the same height as the returned and accrued
                // rows whatever the font metrics.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(22.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = model.reservedTitleText,
                        color = ConstantsColors.CLOUDY_DIGITAL,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Left
                    )

                    Text(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        text = model.reservedMoneyText,
                        color = ConstantsColors.CLOUDY_DIGITAL,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Right
                    )
                }
            }

            // The returned row follows the same show-if-either rule and layout as the paid row. It
            // uses CLOUDY_DIGITAL at normal weight instead of LIFTED_BLUE bold, which sets it
            // apart visually from the paid amounts.
            if (model.returnedMoneyText.isBlank().not() || model.returnedLitersText.isBlank().not()) {
                Spacer(modifier = Modifier.height(12.dp))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(22.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = model.returnedTitleText,
                        color = ConstantsColors.CLOUDY_DIGITAL,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Left
                    )

                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // As in the paid row, a non-positive litersIconResId hides
                        // returnedLitersText even when that text is present.
                        if (model.returnedLitersText.isBlank().not() && model.litersIconResId > 0) {
                            Image(
                                painter = painterResource(id = model.litersIconResId),
                                contentDescription = null
                            )

                            Spacer(modifier = Modifier.width(9.dp))

                            Text(
                                modifier = Modifier,
                                text = model.returnedLitersText,
                                color = ConstantsColors.CLOUDY_DIGITAL,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Left
                            )
                        }

                        // Same 25dp separator group as in the paid row, shown only when both
                        // returned strings are non-blank.
                        if (model.returnedLitersText.isBlank().not() && model.returnedMoneyText.isBlank().not()) {
                            Spacer(modifier = Modifier.width(12.dp))

                            Box(
                                modifier = Modifier
                                    .height(16.dp)
                                    .width(1.dp)
                                    .background(ConstantsColors.D9)
                            )

                            Spacer(modifier = Modifier.width(12.dp))
                        }

                        if (model.returnedMoneyText.isBlank().not()) {
                            Text(
                                modifier = Modifier,
                                text = model.returnedMoneyText,
                                color = ConstantsColors.CLOUDY_DIGITAL,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Right
                            )
                        }
                    }
                }
            }

            // Only accrued liters exist here; there is no money counterpart. The 16dp spacers on
            // both sides of the divider make a wider break than the 12dp gaps between the rows
            // above.
            if (model.accruedLitersText.isBlank().not()) {
                Spacer(modifier = Modifier.height(16.dp))

                // A black line at 10% alpha gives a faint separator that does not compete with the
                // text.
                Divider(
                    color = Color.Black.copy(alpha = 0.1f),
                )

                Spacer(modifier = Modifier.height(16.dp))

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(22.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = model.accruedTitleText,
                        color = ConstantsColors.CLOUDY_DIGITAL,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Left
                    )

                    Row(
                        modifier = Modifier.align(Alignment.CenterEnd),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Both the icon and accruedLitersText depend only on the icon id, because
                        // the outer check already ensured the text is non-blank. With an id of 0,
                        // the row shows just accruedTitleText.
                        if (model.litersIconResId > 0) {
                            Image(
                                painter = painterResource(id = model.litersIconResId),
                                contentDescription = null
                            )

                            Spacer(modifier = Modifier.width(9.dp))

                            // Medium weight in LIFTED_BLUE sets the accrued liters apart from the
                            // normal-weight grey reserved and returned rows.
                            Text(
                                modifier = Modifier,
                                text = model.accruedLitersText,
                                color = ConstantsColors.LIFTED_BLUE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Left
                            )
                        }
                    }
                }
            }
        }
    }
}
