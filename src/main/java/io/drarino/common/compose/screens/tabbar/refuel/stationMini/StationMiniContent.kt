/*
 * Draws a compact fuel station card from a StationMiniModel, or a spinner while the model is not
 * loaded. The loaded card has a header with the station icon, name, help link and an optional
 * liters control, an address row with an optional shopping button that unfolds a product list,
 * fuel type and payment option rows, and a refuel button. Taps either write model fields such as
 * shoppingSelected, isLitersSelected and optionsWithBalance, or invoke one of the four callbacks
 * passed in. Three custom Layout wrappers each measure a single child and copy its width or height
 * into remembered state. The next composition reads those sizes to pad the header, size the
 * shopping button and size the liters popup drawn after the main content. One animated value from
 * 0 to 1 is split into three consecutive sub-progresses that reveal the shopping panel piece by
 * piece.
 */
package io.drarino.common.compose.screens.tabbar.refuel.stationMini

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.DigitalLitersControl
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.common.coffee.CoffeeControl
import io.drarino.common.compose.common.coffeeInfo.CoffeeInfoModel
import io.drarino.common.compose.common.coffeeInfo.CoffeeInfoScreen
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsGradients
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model
import io.drarino.common.network.entities.isBalance
import io.drarino.common.network.entities.isNewCard
import io.drarino.common.network.entities.iconResId

/**
 * Reads every displayed value from model and reports navigation through the callbacks.
 * onSelectAddress fires on an address row tap, and onSelectFuel on a fuel row tap only when more
 * than one fuel type exists. onSelectOption fires from the money payment row, and onSelectRefuel
 * from the bottom button after a long-press haptic. The function emits two sibling nodes: the card
 * Layout and, while the liters popup is open, an overlay of the card's measured height. How the
 * two stack is decided by the caller's container.
 */
@Composable
fun StationMiniContent(model: StationMiniModel,
                       onSelectAddress: () -> Unit,
                       onSelectFuel: () -> Unit,
                       onSelectOption: () -> Unit,
                       onSelectRefuel: () -> Unit,) {

    // Captured here because a CompositionLocal can only be read during composition, not inside the
    // click lambda of the refuel button, which is its only user.
    val haptic = LocalHapticFeedback.current

    // Measured width of the header liters control, written by that control's Layout measure policy
    // and read to reserve end padding in the station row. It stays 0dp when there is no control,
    // so no padding is reserved.
    var litersWidth by remember { mutableStateOf(0.0.dp) }
    // Measured height of the whole card, written by the outer Layout's measure policy. The liters
    // popup overlay uses it as its own height so that it spans the card.
    var contentHeight by remember { mutableStateOf(0.0.dp) }
    // Measured height of the address row. It sets the shopping button height and the length of the
    // first animation phase; until the first measure pass it is 0dp.
    var addressHeight by remember { mutableStateOf(0.0.dp) }
    // Drives the shopping panel: animates linearly toward 1 when shoppingSelected is true and
    // toward 0 otherwise, taking 350 ms to open and 200 ms to close. The duration follows the
    // current target value.
    val progressState = animateFloatAsState(
        targetValue = if(model.shoppingSelected) 1f else 0f,
        animationSpec = tween<Float>(
            durationMillis = if(model.shoppingSelected) 350 else 200,
            easing = LinearEasing
        ),
        label = "progressState"
    )
    // The shopping panel opens in three consecutive phases: the icon column, the padding strip and the product list
    val constAddressWidthTmp = 25.0.dp
    // Phase weights are lengths in dp: the icon strip phase, the 10dp connector and the 118dp list
    // height, each divided by their sum so the three fractions add up to 1. When the address row
    // is 50dp tall, the weights 25, 10 and 118 equal the strip, connector and list heights drawn
    // below, so the reveal advances at an even speed across all three.
    val constMaxIconWidth = 50.0.dp
    val constMinTextWidth = 118.0.dp
    val constPaddingWidth = 10.0.dp
    // Capped at 50dp and reduced by 25dp, half of the 50dp shopping circle. Example: an address
    // height of 60dp gives min(60, 50) - 25 = 25dp, and a 40dp height gives 15dp.
    val constAddressWidth = minOf(addressHeight, constMaxIconWidth) - constAddressWidthTmp
    val constAllWidth = constPaddingWidth + constMinTextWidth + constAddressWidth
    // With the 25dp example, constAllWidth is 10 + 118 + 25 = 153dp, so the icon, connector and
    // list fractions are about 0.163, 0.065 and 0.771.
    val constIconAnimationValue = constAddressWidth / constAllWidth
    val constPaddingAnimationValue = constPaddingWidth / constAllWidth
    val constTextAnimationValue = constMinTextWidth / constAllWidth
    // Each sub-progress subtracts the earlier phases' fractions, clamps the rest to its own
    // fraction and rescales to 0..1. At overall progress 0.5 with the weights above: first =
    // min(0.5, 0.163) / 0.163 = 1, second = min(0.337, 0.065) / 0.065 = 1, third = min(0.272,
    // 0.771) / 0.771 ≈ 0.35. At that point the strip and connector are complete and the list is
    // about a third open.
    val progressStateFirst = minOf(progressState.value, constIconAnimationValue) / constIconAnimationValue
    val progressStateSecond = minOf(maxOf(progressState.value - constIconAnimationValue, 0f), constPaddingAnimationValue) / constPaddingAnimationValue
    val progressStateThird = minOf(maxOf(progressState.value - constIconAnimationValue - constPaddingAnimationValue, 0f), constTextAnimationValue) / constTextAnimationValue
    // Remembered scroll state passed to CoffeeControl, kept across recompositions. The list column
    // below makes its own scroll state with a separate rememberScrollState call.
    val stateScroll = rememberScrollState()

    // The outer Layout places its single Column at the origin at its measured size. Its only job
    // is to capture the card height into contentHeight from the measure policy below.
    Layout(
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Until the model reports it is loaded, only a 250dp spinner box is shown in place
                // of the whole card.
                if (model.isLoaded) {
                    Spacer(modifier = Modifier.height(10.0.dp))
                    // Pill-shaped bar: the 2.5dp corner radius is half the 5dp thickness, so the
                    // 47dp bar has fully round ends.
                    Divider(
                        Modifier.width(47.0.dp).clip(RoundedCornerShape(2.5.dp)),
                        color = Color.Black.copy(alpha = 0.1f),
                        thickness = 5.0.dp
                    )
                    Spacer(modifier = Modifier.height(10.0.dp))
                    // The Box overlays two children: the station row filling the width and the
                    // liters control aligned to the top end. Because they overlap, the row needs
                    // the end padding computed from litersWidth.
                    Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 15.0.dp)) {
                        Row(
                            modifier = Modifier.padding(end = if(litersWidth > 0.0.dp) (litersWidth + 10.0.dp) else 0.0.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Picks the station's remote icon when a URL exists, otherwise the
                            // bundled default drawable when its resource id is positive, otherwise
                            // neither an icon nor its spacer. Both icons are 38dp and clipped to a
                            // circle by the 19dp corner radius.
                            if(model.stationIconUrl != null) {
                                AsyncImage(
                                    modifier = Modifier.width(38.0.dp).height(38.0.dp).clip(RoundedCornerShape(19.0.dp)),
                                    model = model.stationIconUrl,
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit
                                )
                                Spacer(modifier = Modifier.width(10.0.dp))
                            } else if(model.constDefaultIconResId > 0) {
                                Image(
                                    modifier = Modifier.width(38.0.dp).height(38.0.dp).clip(RoundedCornerShape(19.0.dp)),
                                    painter = painterResource(model.constDefaultIconResId),
                                    contentDescription = null,
                                    contentScale = ContentScale.Fit
                                )
                                Spacer(modifier = Modifier.width(10.0.dp))
                            }
                            // The text column fills what the icon, its 10dp spacer and the
                            // reserved end padding leave of the row width.
                            Column(
                                modifier = Modifier.fillMaxWidth(),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start
                            ) {
                                Text(
                                    modifier = Modifier.fillMaxWidth(),
                                    text = model.stationName,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp,
                                    color = Color.Black,
                                    textAlign = TextAlign.Start
                                )
                                Spacer(modifier = Modifier.height(3.0.dp))
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The help link calls showHelp on the model directly instead
                                    // of going through a callback.
                                    Text(
                                        text = model.constStationHowTo,
                                        modifier = Modifier.clickModified { model.showHelp() },
                                        fontWeight = FontWeight.Normal,
                                        fontSize = 14.sp,
                                        color = ConstantsColors.LIFTED_BLUE,
                                        textAlign = TextAlign.Start
                                    )
                                    // A 4dp dot with a 2dp radius, so it is round, with 8dp of
                                    // space on each side between the two labels.
                                    Box(
                                        Modifier
                                            .padding(horizontal = 8.0.dp)
                                            .size(4.0.dp)
                                            .background(ConstantsColors.D9, RoundedCornerShape(2.0.dp))
                                    )
                                    // Shows the automatic or the manual label, chosen by
                                    // stationIsAutomatic.
                                    Text(
                                        text = if (model.stationIsAutomatic) {
                                            model.constStationAuto
                                        } else {
                                            model.constStationManual
                                        },
                                        modifier = Modifier,
                                        fontWeight = FontWeight.Normal,
                                        fontSize = 14.sp,
                                        color = Color.Black,
                                        textAlign = TextAlign.Start
                                    )
                                }
                            }
                        }
                        // show liters
                        if(model.unselectedLitersModel.litersAmountText.isNotBlank()) {
                            // Shown only when the unselected liters text is non-blank. A tap
                            // toggles isLitersSelected, which opens or closes the popup overlay
                            // composed at the end of this function.
                            Layout(
                                content = {
                                    DigitalLitersControl(Modifier.shadow(8.0.dp, RoundedCornerShape(50)), model.unselectedLitersModel)
                                },
                                modifier = Modifier.align(Alignment.TopEnd).clickModified {
                                    model.isLitersSelected = model.isLitersSelected.not()
                                },
                                // remembers the control width so the station row can leave room for it
                                measurePolicy = { measurables, constraints ->
                                    val measure = measurables[0].measure(constraints)
                                    if (litersWidth != measure.measuredWidth.toDp()) {
                                        litersWidth = measure.measuredWidth.toDp()
                                    }
                                    return@Layout layout(measure.measuredWidth, measure.measuredHeight) {
                                        measure.place(0, 0)
                                    }
                                }
                            )
                        } else {
                            // With no liters text, the stored width is reset to 0dp so the station
                            // row drops its reserved end padding.
                            litersWidth = 0.0.dp
                        }
                    }

                    // The address block, and with it the shopping button and the product panel
                    // trigger, appears only for a non-blank address.
                    if (model.stationAddress.isNotBlank()) {
                        Spacer(modifier = Modifier.height(4.0.dp))

                        Box(
                            modifier = Modifier
                                .padding(horizontal = 15.0.dp)
                                .fillMaxWidth()
                        ) {
                            // The row's 64dp end padding, applied only when shopping is available,
                            // equals the width of the shopping button aligned to the top end of
                            // the same Box, so the two sit side by side without overlapping.
                            Layout(
                                content = {
                                    Row(
                                        modifier = Modifier
                                            .align(Alignment.TopStart)
                                            .padding(end = if(model.shoppingAvailable) 64.0.dp else 0.0.dp)
                                            .fillMaxWidth()
                                            .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(10.0.dp))
                                            .clickModified {
                                                // A tap anywhere on the address row, including the
                                                // directions icon, is handed to the caller.
                                                onSelectAddress.invoke()
                                            },
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // Directions icon with 12dp horizontal and 16dp vertical
                                        // padding, shown only for a positive resource id.
                                        if (model.constDirectionsIconResId > 0) {
                                            Image(
                                                modifier = Modifier.padding(horizontal = 12.0.dp, vertical = 16.0.dp),
                                                painter = painterResource(model.constDirectionsIconResId),
                                                contentDescription = null,
                                                contentScale = ContentScale.Fit
                                            )
                                        }
                                        // The address text takes the remaining width and wraps. A
                                        // longer address therefore makes a taller row, and with it
                                        // a taller shopping button and strip.
                                        Text(
                                            modifier = Modifier.padding(vertical = 8.0.dp).fillMaxWidth(),
                                            text = model.stationAddress,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 14.sp,
                                            color = Color.Black,
                                            textAlign = TextAlign.Start
                                        )
                                    }
                                },
                                modifier = Modifier.padding(top = 8.0.dp).align(Alignment.TopStart),
                                // remembers the address height, which sizes the shopping button
                                measurePolicy = { measurables, constraints ->
                                    val measure = measurables[0].measure(constraints)
                                    if (addressHeight != measure.height.toDp()) {
                                        addressHeight = measure.height.toDp()
                                    }
                                    return@Layout layout(
                                        measure.width,
                                        measure.height
                                    ) {
                                        measure.place(0, 0)
                                    }
                                }
                            )

                            if (model.shoppingAvailable) {
                                // The button area is 64dp wide and as tall as the address row but
                                // at least 50dp, plus 8dp to match the row's 8dp top padding.
                                // Example: a 60dp address row gives a 68dp area, and a 40dp row
                                // gives 58dp. The clip keeps the growing strip inside these
                                // bounds.
                                BoxWithConstraints(modifier = Modifier.align(Alignment.TopEnd)
                                    .width(64.0.dp)
                                    .height(maxOf(addressHeight, 50.0.dp) + 8.0.dp)
                                    .clip(RectangleShape).clickModified {
                                        // Toggles the panel; progressState then animates toward
                                        // the new target, and the sub-progresses follow.
                                        model.shoppingSelected = model.shoppingSelected.not()

                                        val preferences = Model.shared.preferences
                                        // The coffee info screen is pushed only when the panel is
                                        // being opened and the preference flag is still set. The
                                        // flag is cleared before the push, so later openings skip
                                        // the screen while the flag stays false.
                                        if(model.shoppingSelected && preferences.isCoffeeInfoRequired.value) {
                                            preferences.isCoffeeInfoRequired.value = false
                                            // The screen model gets the shopping product's name
                                            // and slider image, with empty strings passed when the
                                            // product or those fields are null.
                                            val coffeeInfoScreenModel = CoffeeInfoModel.create(
                                                model.shoppingProduct?.productName ?: "",
                                                model.shoppingProduct?.product?.extra?.refuelingSliderImage ?: ""
                                            )
                                            val coffeeInfoScreen = CoffeeInfoScreen(coffeeInfoScreenModel)

                                            // Navigation here goes through the shared router, not
                                            // through one of this function's callbacks.
                                            Model.shared.router.screenPush(coffeeInfoScreen)
                                        }
                                    }) {

                                    // Length from the circle's center to the bottom of the area:
                                    // the 8dp top offset and 25dp, half the 50dp circle, are
                                    // removed. Example: a 68dp area leaves 68 - 8 - 25 = 35dp, and
                                    // a 58dp area leaves 25dp. The strip starts 33dp down, so at
                                    // full first-phase progress it ends exactly at the area's
                                    // bottom.
                                    val fillHeight = maxHeight - 8.0.dp - 25.0.dp

                                    // strip that joins the button with the opening panel below
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(top = 8.0.dp + 25.0.dp)
                                            .width(50.0.dp)
                                            .height(fillHeight * progressStateFirst)
                                            .background(ConstantsColors.DIGITAL_INFO)
                                    )

                                    // The 50dp circular button, offset 8dp from the top to line up
                                    // with the address row. It is drawn after the strip, so it
                                    // covers the strip's upper half that starts at its center.
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(top = 8.0.dp)
                                            .size(50.0.dp)
                                            .background(ConstantsColors.DIGITAL_INFO, CircleShape)
                                    ) {
                                        // The arrow drawable is shown only when its resource id is
                                        // positive.
                                        if (model.constArrowUpResId > 0) {
                                            Image(
                                                modifier = Modifier.align(Alignment.Center),
                                                painter = painterResource(model.constArrowUpResId),
                                                contentDescription = null,
                                                contentScale = ContentScale.Fit
                                            )
                                        }
                                    }

                                    // The product preview and purchase badge exist only while the
                                    // panel is not fully open. They fade as progress rises, using
                                    // 1 minus progress as alpha, and are removed once progress
                                    // reaches 1.
                                    if (progressState.value < 1f) {
                                        // The clip box starts at 6dp, 2dp above the circle at 8dp,
                                        // and rounds only its bottom corners with the circle's
                                        // 25dp radius. The 67dp tall image is thus cut to the
                                        // circle's outline below and may show 2dp above the
                                        // circle.
                                        Box(
                                            modifier = Modifier
                                                .align(Alignment.TopEnd)
                                                .padding(top = 6.0.dp)
                                                .size(50.0.dp)
                                                .alpha(1f - progressState.value)
                                                .clip(RoundedCornerShape(bottomEnd = 25.0.dp, bottomStart = 25.0.dp))
                                        ) {
                                            // A blue disc placed at 8dp, exactly over the button
                                            // circle, as the backdrop behind the preview image.
                                            Box(
                                                modifier = Modifier
                                                    .align(Alignment.TopCenter)
                                                    .padding(top = 2.0.dp)
                                                    .size(50.0.dp)
                                                    .background(ConstantsColors.LIFTED_BLUE, CircleShape)
                                            )
                                            // The preview image is drawn only when the product
                                            // carries a slider image value.
                                            val refuelingSliderImage = model.shoppingProduct?.product?.extra?.refuelingSliderImage
                                            if (refuelingSliderImage != null) {
                                                AsyncImage(
                                                    model = refuelingSliderImage,
                                                    contentDescription = null,
                                                    modifier = Modifier.align(Alignment.TopCenter).width(52.0.dp).height(67.0.dp),
                                                    alignment = Alignment.TopCenter,
                                                    contentScale = ContentScale.FillWidth,
                                                    filterQuality = FilterQuality.High
                                                )
                                            }
                                        }

                                        // The badge shows the purchased count only when it is
                                        // positive; a missing product counts as 0 and shows
                                        // nothing.
                                        val purchasedCount = model.shoppingProduct?.purchasedCount ?: 0
                                        if (purchasedCount > 0) {
                                            // A 24dp badge in the top end corner of the area,
                                            // which has no top offset, so it overlaps the upper
                                            // edge of the circle below it.
                                            Box(
                                                modifier = Modifier
                                                    .align(Alignment.TopEnd)
                                                    .size(24.0.dp)
                                                    .alpha(1f - progressState.value)
                                                    .background(ConstantsColors.LIFTED_PURCHASED, CircleShape)
                                            ) {
                                                Text(
                                                    text = purchasedCount.toString(),
                                                    modifier = Modifier.align(Alignment.Center),
                                                    fontWeight = FontWeight.Bold,
                                                    fontSize = 14.sp,
                                                    color = Color.White,
                                                    textAlign = TextAlign.Center,
                                                    maxLines = 1
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The panel stays composed while closing: after shoppingSelected turns false,
                    // the progress check keeps it until the animation reaches 0.
                    if ((model.shoppingAvailable && model.shoppingSelected) || progressState.value > 0f) {
                        // connector between the shopping button and the product list
                        Box(
                            modifier = Modifier
                                .height(10.0.dp * progressStateSecond)
                                .fillMaxWidth()
                                .clip(RectangleShape)
                        ) {
                            // Inside the 10dp connector, an 80dp filled bar (15dp margin + 50dp
                            // circle + 15dp) sits at the right end. Two 15dp white pieces, each
                            // with one rounded lower corner, are drawn over its outer ends, so the
                            // 50dp column appears to flare outward into the panel below. The outer
                            // Box height scales with progressStateSecond and clips the pieces
                            // while it grows.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .height(10.0.dp)
                                    .width(15.0.dp + 50.0.dp + 15.0.dp)
                                    .background(ConstantsColors.DIGITAL_INFO)
                            )
                            // The right piece covers the 15dp end margin and rounds its lower
                            // inner corner.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .height(10.0.dp)
                                    .width(15.0.dp)
                                    .background(Color.White, RoundedCornerShape(bottomStart = 15.0.dp))
                            )
                            // The left piece sits 65dp from the end, past the margin and the
                            // circle, and mirrors the right piece.
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .padding(end = 15.0.dp + 50.0.dp)
                                    .height(10.0.dp)
                                    .width(15.0.dp)
                                    .background(Color.White, RoundedCornerShape(bottomEnd = 15.0.dp))
                            )
                        }

                        // The list height grows to 118dp as progressStateThird goes from 0 to 1,
                        // matching the 118dp weight used for this phase. Example: a third-phase
                        // value of about 0.35 gives about 42dp. The clip hides the part of the
                        // list not yet revealed.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(118.0.dp * progressStateThird)
                                .verticalScroll(rememberScrollState())
                                .clip(RectangleShape)
                        ) {
                            // A product chosen in CoffeeControl is forwarded to createOrder on the
                            // model.
                            CoffeeControl(model.shoppingItems, stateScroll) {
                                model.createOrder(it)
                            }
                        }
                    }

                    // Disabled stations skip the fuel and payment sections; the button below then
                    // shows the maintenance text and is disabled.
                    if (model.stationIsEnabled) {
                        // The fuel row is shown only when at least one fuel type exists.
                        if (model.fuelTypesCount > 0) {
                            Spacer(modifier = Modifier.height(30.0.dp))

                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 15.0.dp)
                                    .height(26.0.dp)
                                    .clickModified {
                                        // With a single fuel type the row ignores taps, as there
                                        // is nothing to choose.
                                        if (model.fuelTypesCount > 1) {
                                            onSelectFuel.invoke()
                                        }
                                    }
                            ) {
                                Text(
                                    modifier = Modifier.align(Alignment.TopStart),
                                    text = model.constFuelTypesText,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp,
                                    color = Color.Black,
                                    textAlign = TextAlign.Start
                                )
                                // The dropdown arrow needs a positive resource id and more than
                                // one fuel type. When it is shown, the fuel name is moved 22dp in
                                // from the end to leave room for the arrow.
                                val showDropDown = model.constDropDownIconResId > 0 && model.fuelTypesCount > 1
                                Text(
                                    modifier = Modifier
                                        .align(Alignment.TopEnd)
                                        .padding(end = if (showDropDown) 22.0.dp else 0.0.dp),
                                    text = model.fuelTypeName,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 16.sp,
                                    color = ConstantsColors.LIFTED_BLUE,
                                    textAlign = TextAlign.End
                                )
                                if (model.constDropDownIconResId > 0 && showDropDown) {
                                    Image(
                                        modifier = Modifier.align(Alignment.TopEnd),
                                        painter = painterResource(model.constDropDownIconResId),
                                        contentDescription = null,
                                        contentScale = ContentScale.Fit
                                    )
                                }
                            }

                            // A 1dp underline for the fuel row, inset 15dp on each side like the
                            // row itself.
                            Divider(
                                Modifier.fillMaxWidth().padding(horizontal = 15.0.dp),
                                color = Color.Black.copy(alpha = 0.1f),
                                thickness = 1.0.dp
                            )
                        }

                        Spacer(modifier = Modifier.height(18.0.dp))

                        // The options header is shown whenever the station is enabled, even when
                        // neither payment row follows.
                        Text(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 15.0.dp),
                            text = model.optionsHeader,
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            color = Color.Black,
                            textAlign = TextAlign.Start
                        )

                        Spacer(modifier = Modifier.height(2.0.dp))

                        // both payment options are shown, so selection icons are needed
                        val optionsSelectable = model.optionsMoneyCount > 0 && model.optionsLitersAvailable

                        // The money payment row appears when at least one money option exists.
                        // Otherwise a 9dp spacer gives the same gap that the row's top padding
                        // would.
                        if (model.optionsMoneyCount > 0) {
                            Box(modifier = Modifier.fillMaxWidth()) {
                                // The 9dp top padding leaves room above the row for the benefit
                                // badge drawn later in the same Box.
                                Box(
                                    modifier = Modifier
                                        .align(Alignment.TopCenter)
                                        .fillMaxWidth()
                                        .padding(horizontal = 15.0.dp)
                                        .padding(top = 9.0.dp)
                                        .height(50.0.dp)
                                        .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(10.0.dp))
                                        .clickModified {
                                            // Tapping the row background behaves in two ways. If
                                            // the chosen option is a balance, it only clears
                                            // optionsWithBalance, selecting money payment.
                                            // Otherwise it opens the option picker through the
                                            // caller.
                                            if (model.paymentOption.isBalance) {
                                                model.optionsWithBalance = false
                                            } else {
                                                onSelectOption.invoke()
                                            }
                                        }
                                ) {
                                    Row(
                                        modifier = Modifier
                                            .align(Alignment.CenterStart)
                                            .clickModified {
                                                // Tapping the left content always opens the picker,
                                                // clearing optionsWithBalance first when the option
                                                // is a balance. For balance options, the content
                                                // area and the rest of the row therefore behave
                                                // differently.
                                                if (model.paymentOption.isBalance) {
                                                    model.optionsWithBalance = false
                                                }
                                                onSelectOption.invoke()
                                            },
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Spacer(modifier = Modifier.width(12.0.dp))

                                        // Radio-style icon: the money row is marked selected
                                        // exactly when optionsWithBalance is false, the opposite
                                        // of the liters row below.
                                        val selectionIconResId = if (model.optionsWithBalance) {
                                            model.constUnselectedIconResId
                                        } else {
                                            model.constSelectedIconResId
                                        }
                                        // The icon and its 18dp gap appear only when both rows
                                        // exist, so a single money row starts with the payment
                                        // icon right after the 12dp spacer.
                                        if (optionsSelectable && selectionIconResId > 0) {
                                            Image(
                                                modifier = Modifier.size(24.0.dp),
                                                painter = painterResource(selectionIconResId),
                                                contentDescription = null,
                                                contentScale = ContentScale.Fit
                                            )
                                            Spacer(modifier = Modifier.width(18.0.dp))
                                        }

                                        // Cards not flagged as new use their own type icon. A new
                                        // card uses a generic drawable looked up by name, and no
                                        // icon shows when the id is not positive.
                                        val iconResId = if (!model.optionsMoneySelected.isNewCard) {
                                            model.optionsMoneySelected.iconResId
                                        } else {
                                            Model.shared.resources.getDrawableResId("ic_cardtype_other")
                                        }
                                        if (iconResId > 0) {
                                            Image(
                                                modifier = Modifier,
                                                painter = painterResource(iconResId),
                                                contentDescription = null,
                                                contentScale = ContentScale.Fit
                                            )
                                            Spacer(modifier = Modifier.width(10.0.dp))
                                        }

                                        Text(
                                            modifier = Modifier,
                                            text = model.optionsMoneyText,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 13.sp,
                                            color = Color.Black,
                                            textAlign = TextAlign.Start
                                        )

                                        // The dropdown hint appears only when there is more than
                                        // one money option to pick from.
                                        if (model.constDropDownIconResId > 0 && model.optionsMoneyCount > 1) {
                                            Spacer(modifier = Modifier.width(5.0.dp))
                                            Box(modifier = Modifier.size(18.0.dp)) {
                                                Image(
                                                    modifier = Modifier.align(Alignment.Center),
                                                    painter = painterResource(model.constDropDownIconResId),
                                                    contentDescription = null,
                                                    contentScale = ContentScale.Fit
                                                )
                                            }
                                        }
                                    }

                                    // The price text is pinned to the row's right edge, outside
                                    // the left-aligned Row.
                                    Text(
                                        text = model.optionsMoneyPrice,
                                        modifier = Modifier.padding(end = 15.0.dp).align(Alignment.CenterEnd),
                                        textAlign = TextAlign.End
                                    )
                                }

                                // The benefit badge is drawn after the row so it sits on top, 32dp
                                // (17 + 15) from the end. It is 18dp tall and starts at the Box
                                // top, while the row starts 9dp lower, so the badge straddles the
                                // row's top edge at half its height.
                                if (model.optionsBenefit.isNotBlank()) {
                                    Box(
                                        modifier = Modifier
                                            .align(Alignment.TopEnd)
                                            .padding(end = 17.0.dp + 15.0.dp)
                                            .height(18.0.dp)
                                            .background(ConstantsColors.BEST, RoundedCornerShape(9.0.dp))
                                    ) {
                                        Text(
                                            modifier = Modifier.align(Alignment.Center).padding(horizontal = 15.0.dp),
                                            text = model.optionsBenefit,
                                            fontWeight = FontWeight.Normal,
                                            fontSize = 13.sp,
                                            color = Color.White,
                                            textAlign = TextAlign.Start
                                        )
                                    }
                                }
                            }
                        } else {
                            Spacer(modifier = Modifier.height(9.0.dp))
                        }

                        // An extra 10dp gap separates the two option rows, only when both are
                        // present.
                        if (optionsSelectable) {
                            Spacer(modifier = Modifier.height(10.0.dp))
                        }

                        // The liters row is a white card with an 11dp shadow, unlike the tinted
                        // money row above.
                        if (model.optionsLitersAvailable) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 15.0.dp)
                                    .height(50.0.dp)
                                    .shadow(
                                        11.0.dp,
                                        RoundedCornerShape(15.0.dp),
                                        spotColor = Color.Black.copy(alpha = 0.5f)
                                    )
                                    .background(Color.White, RoundedCornerShape(15.0.dp))
                                    .clickModified {
                                        // Tapping the liters row selects it by setting
                                        // optionsWithBalance. A tap while it is already selected
                                        // changes nothing; money payment is reselected only from
                                        // the money row.
                                        if (!model.optionsWithBalance) {
                                            model.optionsWithBalance = true
                                        }
                                    }
                            ) {
                                Row(
                                    modifier = Modifier.align(Alignment.CenterStart),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Spacer(modifier = Modifier.width(12.0.dp))

                                    // Mirrors the money row: the selected icon shows when
                                    // optionsWithBalance is true.
                                    val selectionIconResId = if (model.optionsWithBalance) {
                                        model.constSelectedIconResId
                                    } else {
                                        model.constUnselectedIconResId
                                    }
                                    if (optionsSelectable && selectionIconResId > 0) {
                                        Image(
                                            modifier = Modifier.size(24.0.dp),
                                            painter = painterResource(selectionIconResId),
                                            contentDescription = null,
                                            contentScale = ContentScale.Fit
                                        )
                                        Spacer(modifier = Modifier.width(18.0.dp))
                                    }

                                    // The liters icon and its 10dp gap appear only for a positive
                                    // resource id.
                                    if (model.constLitersIconResId > 0) {
                                        Image(
                                            modifier = Modifier,
                                            painter = painterResource(model.constLitersIconResId),
                                            contentDescription = null,
                                            contentScale = ContentScale.Fit
                                        )
                                        Spacer(modifier = Modifier.width(10.0.dp))
                                    }

                                    Text(
                                        modifier = Modifier,
                                        text = model.constLitersText,
                                        fontWeight = FontWeight.Normal,
                                        fontSize = 16.sp,
                                        color = Color.Black,
                                        textAlign = TextAlign.Start
                                    )
                                }

                                // The annotated liters amount is right-aligned, like the money
                                // price.
                                Text(
                                    text = model.optionsLitersAmountAnnotated,
                                    modifier = Modifier.padding(end = 15.0.dp).align(Alignment.CenterEnd),
                                    textAlign = TextAlign.End
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(20.0.dp))

                    // With the station disabled, the button shows the maintenance text and is
                    // disabled; isLoading is always false here.
                    CustomButton(
                        modifier = Modifier.padding(horizontal = 15.0.dp),
                        text = if (model.stationIsEnabled) model.constRefuelText else model.constMaintenanceText,
                        isEnabled = model.stationIsEnabled,
                        isLoading = false
                    ) {
                        // Haptic feedback fires before the caller's refuel action runs.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        onSelectRefuel.invoke()
                    }

                    Spacer(modifier = Modifier.height(20.0.dp))
                } else {
                    // A placeholder of fixed 250dp height with a centered 52dp spinner while the
                    // model is not loaded.
                    Box(modifier = Modifier.height(250.0.dp)) {
                        CircularProgressIndicator(
                            modifier = Modifier.align(Alignment.Center).size(52.0.dp),
                            color = ConstantsColors.LIFTED_BLUE,
                            strokeWidth = 2.0.dp
                        )
                    }
                }
            }
        },
        modifier = Modifier,
        // remembers the content height, which sizes the liters popup overlay
        measurePolicy = { measurables, constraints ->
            val measure = measurables[0].measure(constraints)
            if (contentHeight != measure.height.toDp()) {
                // Stores the card height in dp only when it changed. The overlay below reads it,
                // so the overlay follows the card's size on the next recomposition.
                contentHeight = measure.height.toDp()
            }
            return@Layout layout(measure.width, measure.height) {
                measure.place(0, 0)
            }
        }
    )

    // Fade amount for the popup, animating toward 1 when selected and 0 otherwise. The overlay
    // block below is composed only while isLitersSelected is true. The fade is therefore seen on
    // opening, and the overlay is removed at once on closing.
    val infoAlpha by animateFloatAsState(
        targetValue = if (model.isLitersSelected) 1f else 0f,
        label = "infoAlpha"
    )

    // The overlay is emitted after the card with the card's measured height, so inside a stacking
    // parent it lies over the card.
    if (model.isLitersSelected) {
        Box(modifier = Modifier.fillMaxWidth().alpha(infoAlpha).height(contentHeight)) {
            // A transparent full-size layer: a tap outside the popup toggles isLitersSelected off,
            // closing the overlay.
            Box(modifier = Modifier.fillMaxSize().clickModified {
                model.isLitersSelected = model.isLitersSelected.not()
            })

            // The popup card is 229dp wide, placed in the top end corner 9dp down and 3dp in from
            // the edge, with a gradient background and a 20dp corner radius.
            Column(
                modifier = Modifier
                    .padding(top = 9.0.dp, end = 3.0.dp)
                    .align(Alignment.TopEnd)
                    .width(229.0.dp)
                    .shadow(8.0.dp, RoundedCornerShape(20.0.dp))
                    .background(ConstantsGradients.BACKGROUND_LITERS_POPUP, RoundedCornerShape(20.0.dp))
                    // swallows taps so that they do not reach the closing layer below
                    .clickModified { },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(12.0.dp))

                Box(
                    modifier = Modifier
                        .padding(horizontal = 12.5.dp)
                        .fillMaxWidth()
                        .height(37.0.dp)
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterStart),
                        text = model.fuelTypeName,
                        fontWeight = FontWeight.Bold,
                        fontSize = 16.sp,
                        color = Color.White,
                        textAlign = TextAlign.Start
                    )
                    // The liters control inside the popup shows the selected-state model. Tapping
                    // it closes the popup, just as the header control opens it.
                    DigitalLitersControl(
                        Modifier.align(Alignment.CenterEnd).clickModified {
                            model.isLitersSelected = model.isLitersSelected.not()
                        },
                        model.selectedLitersModel
                    )
                }

                Spacer(modifier = Modifier.height(12.0.dp))

                // A faint white separator between the popup header and the breakdown rows.
                Divider(
                    Modifier.padding(horizontal = 12.0.dp),
                    color = Color.White.copy(alpha = 0.3f)
                )

                // There are up to three breakdown rows: balance, digital and partners. Each is
                // shown only for a non-blank amount and dimmed to half opacity when its
                // availability flag is false.
                if (model.litersBalanceAmount.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.0.dp))
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 12.0.dp)
                            .fillMaxWidth()
                            .height(28.0.dp)
                            .alpha(if (model.litersBalanceAvailable) 1f else 0.5f)
                    ) {
                        Text(
                            modifier = Modifier.align(Alignment.CenterStart),
                            text = model.litersBalanceText,
                            fontWeight = FontWeight.Normal,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterEnd),
                            text = model.litersBalanceAmount,
                            fontWeight = FontWeight.Medium,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.End
                        )
                    }
                }

                // Same layout as the balance row, driven by the digital fields.
                if (model.litersDigitalAmount.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.0.dp))
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 12.0.dp)
                            .fillMaxWidth()
                            .height(28.0.dp)
                            .alpha(if (model.litersDigitalAvailable) 1f else 0.5f)
                    ) {
                        Text(
                            modifier = Modifier.align(Alignment.CenterStart),
                            text = model.litersDigitalText,
                            fontWeight = FontWeight.Normal,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterEnd),
                            text = model.litersDigitalAmount,
                            fontWeight = FontWeight.Medium,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.End
                        )
                    }
                }

                // Same layout again, driven by the partners fields.
                if (model.litersPartnersAmount.isNotBlank()) {
                    Spacer(modifier = Modifier.height(4.0.dp))
                    Box(
                        modifier = Modifier
                            .padding(horizontal = 12.0.dp)
                            .fillMaxWidth()
                            .height(28.0.dp)
                            .alpha(if (model.litersPartnersAvailable) 1f else 0.5f)
                    ) {
                        Text(
                            modifier = Modifier.align(Alignment.CenterStart),
                            text = model.litersPartnersText,
                            fontWeight = FontWeight.Normal,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.Start
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterEnd),
                            text = model.litersPartnersAmount,
                            fontWeight = FontWeight.Medium,
                            fontSize = 16.sp,
                            color = Color.White,
                            textAlign = TextAlign.End
                        )
                    }
                }

                Spacer(modifier = Modifier.height(12.0.dp))

                Row(
                    modifier = Modifier.clickModified {
                        // The info link opens litersInfoUrl in a web view screen pushed through
                        // the shared router.
                        Model.shared.router.screenPush(WebViewScreen(model.litersInfoUrl))
                    },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The info icon and its 6dp gap appear only when the resource id is positive.
                    if (model.litersInfoIconResId > 0) {
                        Image(
                            modifier = Modifier,
                            painter = painterResource(model.litersInfoIconResId),
                            contentDescription = null
                        )
                        Spacer(modifier = Modifier.width(6.0.dp))
                    }
                    Text(
                        modifier = Modifier,
                        text = model.litersInfoText,
                        fontWeight = FontWeight.Normal,
                        fontSize = 12.sp,
                        color = Color.White,
                        textAlign = TextAlign.Start
                    )
                }

                Spacer(modifier = Modifier.height(16.0.dp))
            }
        }
    }
}
