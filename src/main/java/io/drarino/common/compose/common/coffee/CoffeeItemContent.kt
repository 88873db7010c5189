/*
 * Renders one coffee row of a session list: a white rounded card with the product name, either the
 * purchase time or the price, and a purchase button, plus an optional product image that overlaps
 * the card's left edge and carries a purchase-count badge. Tapping the button gives haptic
 * feedback and plays a sound before calling onTap, and tapping the image pushes an info screen. A
 * custom measure policy lays out the single Box at its natural size and writes that width plus 15
 * dp back into the model's measuredWidth, so code holding the model can read the row's width after
 * layout.
 */
package io.drarino.common.compose.common.coffee

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.coffeeInfo.CoffeeInfoModel
import io.drarino.common.compose.common.coffeeInfo.CoffeeInfoScreen
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemModel
import io.drarino.common.compose.screens.tabbar.refuel.session.SessionCoffeeItemStatus
import io.drarino.common.model.Model
import io.drarino.turbo.R

@Composable
fun CoffeeItemContent(
    model: SessionCoffeeItemModel,
    onTap: (() -> Unit)? = null
) {
    // Read here during composition because composition locals cannot be read inside the onClick
    // lambda, which runs outside composition.
    val haptic = LocalHapticFeedback.current

    Layout(
        content = {
            Box(
                modifier = Modifier.height(94.dp)
            ) {
                // The card starts 19 dp down and is 75 dp tall, filling the 94 dp Box exactly (19
                // + 75 = 94); the free top strip lets the image, placed at top 8 dp, stick out
                // above the card.
                Row(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(top = 19.dp)
                        .height(75.dp)
                        .background(
                            color = Color.White,
                            shape = RoundedCornerShape(10.dp)
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Image space spacer
                    Spacer(
                        modifier = Modifier.width(100.dp)
                    )

                    Column {
                        Text(
                            text = model.productName,
                            fontWeight = FontWeight.Medium,
                            fontSize = 18.sp,
                            textAlign = TextAlign.Start,
                            color = Color.Black,
                            maxLines = 1,
                        )
                        Spacer(
                            modifier = Modifier.height(5.dp)
                        )
                        // Purchase time replaces the price only when both conditions hold, so a
                        // purchased item with a blank time string still shows its price.
                        if (model.purchasedCount > 0 && model.purchasedTimeString.isNotBlank()) {
                            Text(
                                text = model.purchasedTimeString,
                                fontWeight = FontWeight.Bold,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Start,
                                color = ConstantsColors.LIFTED_PURCHASED,
                                maxLines = 1,
                            )
                        } else {
                            Text(
                                text = model.productPrice,
                                fontWeight = FontWeight.Normal,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Start,
                                color = Color.Black.copy(0.5F),
                                maxLines = 1,
                            )
                        }
                    }

                    Spacer(
                        modifier = Modifier.width(10.dp)
                    )

                    // The spinner is driven by comparing the model's status with the string value
                    // of PROCESSING. On click, the haptic pulse comes first, then the raw sound
                    // resource id goes to the shared musicAction only if one is set, and onTap
                    // runs last only if it was supplied.
                    CustomButton(
                        modifier = Modifier.width(115.dp),
                        text = model.purchaseButton,
                        isEnabled = model.isEnabled,
                        isLoading = model.status == SessionCoffeeItemStatus.PROCESSING.string,
                        onClick = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            Model.shared.musicAction?.invoke(R.raw.monzo_transaction)
                            onTap?.invoke()
                        }
                    )

                    // Trailing 12 dp keeps the button off the card's right edge; the card's width
                    // is the sum of its children, since no width is set on the Row.
                    Spacer(
                        modifier = Modifier.width(12.dp)
                    )
                }

                // Show image if url exists
                (model.product.extra?.refuelingSliderImage)?.let {
                    // The image takes the 22 to 80 dp span at the start, which fits inside the 100
                    // dp start spacer of the card and leaves a 20 dp gap before the text. Its
                    // height follows from the 58 dp width through ContentScale.Fit.
                    AsyncImage(
                        modifier = Modifier
                            .align(Alignment.TopStart)
                            .padding(start = 22.dp, top = 8.dp)
                            .width(58.dp)
                            .clickModified {
                                // Inside the initializer, model still means the
                                // SessionCoffeeItemModel parameter, because a Kotlin local is not
                                // in scope in its own initializer; the new local shadows it only
                                // after this line and is what CoffeeInfoScreen receives.
                                val model = CoffeeInfoModel.create(
                                    name = model.productName,
                                    imageUrl = it
                                )
                                Model.shared.router.screenPush(
                                    CoffeeInfoScreen(model = model)
                                )
                            },
                        model = it,
                        contentScale = ContentScale.Fit,
                        contentDescription = null
                    )

                    // Purchases Count if there are any
                    if (model.purchasedCount > 0) {
                        // Drawn only inside the image branch, so items without an image never show
                        // a count. At start 57 dp and 24 dp wide, it spans 57 to 81 dp, sitting on
                        // the image's top-right corner.
                        Box(
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .padding(start = 57.dp, top = 8.dp)
                                .size(24.dp)
                                .background(
                                    color = ConstantsColors.LIFTED_PURCHASED,
                                    shape = CircleShape
                                )
                        ) {
                            Text(
                                modifier = Modifier
                                    .align(Alignment.Center),
                                text = model.purchasedCount.toString(),
                                fontWeight = FontWeight.Bold,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center,
                                color = Color.White,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }
        },
        measurePolicy = object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // The only child is the outer Box, measured with the incoming constraints
                // unchanged.
                val placeable = measurables[0].measure(constraints)

                val extra = 15.dp
                // Pixel width is turned into dp before the 15 dp is added, e.g. 300 px at density
                // 2 gives 150 dp + 15 dp = 165 dp.
                val contentWidth = extra + placeable.measuredWidth.toDp()

                // Only store the measured width when it changed
                if (contentWidth != model.measuredWidth)
                    model.measuredWidth = contentWidth

                // The reported size is the child's own measured size without the extra 15 dp,
                // which goes only into measuredWidth; placeRelative mirrors the origin under
                // right-to-left layout.
                return layout(
                    width = placeable.measuredWidth,
                    height = placeable.measuredHeight,
                    placementBlock = {
                        placeable.placeRelative(0, 0)
                    }
                )
            }
        }
    )
}
