/*
 * Lays out the pack details in two layers inside the caller's box: a scrolling column that fills
 * the box, and a white button bar aligned to the bottom and drawn over it. The image height lives
 * in the caller's MutableState, which ProductPackImageSizeListener updates as the image loads, so
 * the image starts at the seeded height and then resizes. The model's flags choose which price,
 * voucher and error rows appear. Each tap handler is built around the model: voucher entry,
 * voucher removal and purchase.
 */
package io.drarino.common.compose.screens.tabbar.products.productPack

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors

/**
 * Pack details: the image at full width, prices, description and voucher in a scrolling column,
 * and the purchase button pinned over its bottom edge.
 *
 * @param maxWidth      width of the box in dp
 * @param maxHeight     image height, set from the loaded image's aspect ratio
 */
@Composable
internal fun BoxScope.productPackBoxContent(
    model: ProductPackModel,
    maxWidth: Float,
    maxHeight: MutableState<Dp>,
) {
    // Composed before the bottom bar, so the bar covers this column's lower edge; verticalScroll
    // lets content taller than the box scroll.
    Column(
        modifier = Modifier
            .align(Alignment.TopCenter)
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Width is fixed from maxWidth, while height reads maxHeight.value, so the image
        // recomposes whenever the listener writes a new height. FillWidth scales the image to fit
        // that width.
        AsyncImage(
            model = model.packImage,
            contentDescription = null,
            modifier = Modifier
                .width(maxWidth.dp)
                .height(maxHeight.value),
            contentScale = ContentScale.FillWidth,
            onState = ProductPackImageSizeListener(maxWidth, maxHeight)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = model.packTitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            color = Color.Black,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(10.dp))
        // The crossed-out "before" prices show only when the model sets them.
        Row(modifier = Modifier.padding(horizontal = 15.dp)) {
            // Baseline alignment keeps the current and old prices on one text line even at
            // different font sizes.
            Text(
                text = model.pricePerLiter,
                modifier = Modifier.alignByBaseline(),
                textAlign = TextAlign.Start,
                maxLines = 1
            )
            if (model.pricePerLiterBig.isNotBlank()) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = model.pricePerLiterBig,
                    modifier = Modifier
                        .alignByBaseline()
                        .drawWithContent(ProductPackDividerOne),
                    color = ConstantsColors.CLOUDY_80,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1
                )
            }
        }
        Spacer(modifier = Modifier.height(4.dp))
        Row(modifier = Modifier.padding(horizontal = 15.dp)) {
            // Repeats the price row pattern for the total, using its own draw block,
            // ProductPackDividerTwo.
            Text(
                text = model.priceTotal,
                modifier = Modifier.alignByBaseline(),
                color = ConstantsColors.CLOUDY_80,
                fontSize = 15.sp,
                fontWeight = FontWeight.Normal,
                maxLines = 1
            )
            if (model.priceTotalBig.isNotBlank()) {
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = model.priceTotalBig,
                    modifier = Modifier
                        .alignByBaseline()
                        .drawWithContent(ProductPackDividerTwo),
                    color = ConstantsColors.CLOUDY_80,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    maxLines = 1
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = model.packDescription,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
        Spacer(modifier = Modifier.height(20.dp))
        // When vouchers are not allowed, neither voucher row is composed, but the purchase rule
        // below still checks voucherRequiredId.
        if (model.voucherIsAllowed) {
            if (model.appliedId.isBlank()) {
                // No voucher yet: the row opens voucher entry.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 15.dp)
                        .clickModified { ProductPackVoucherTap(model).invoke() },
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A resource id of 0 or below means no icon, so both the image and its spacer
                    // are skipped.
                    if (model.voucherResId > 0) {
                        Image(painter = painterResource(id = model.voucherResId), contentDescription = null)
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    Text(
                        text = model.voucherText,
                        color = ConstantsColors.LIFTED_BLUE,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            } else {
                // An applied voucher shows its discount; the close icon removes it.
                Row(
                    modifier = Modifier
                        .padding(horizontal = 15.dp)
                        .fillMaxWidth()
                        .background(ConstantsColors.DIGITAL_INFO, RoundedCornerShape(10.dp))
                        .padding(horizontal = 15.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = model.appliedPercent,
                        color = ConstantsColors.DISCOUNT,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) gives the description all the leftover width, which pushes the
                    // remove icon to the row's end.
                    Text(
                        text = model.appliedDescription,
                        modifier = Modifier.weight(1f),
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal
                    )
                    // Without an icon id, the applied row shows no remove control.
                    if (model.appliedResId > 0) {
                        Spacer(modifier = Modifier.width(8.dp))
                        Image(
                            painter = painterResource(id = model.appliedResId),
                            contentDescription = null,
                            modifier = Modifier.clickModified { ProductPackVoucherTapUnchecked(model).invoke() }
                        )
                    }
                }
            }
        }
        // The error text is independent of the voucher state and appears under the voucher area
        // when it is visible.
        if (model.errorIsVisible) {
            Text(
                text = model.errorText,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 10.dp, end = 15.dp),
                color = ConstantsColors.TOMATO,
                fontSize = 14.sp,
                textAlign = TextAlign.Start
            )
        }
        // Leaves room for the pinned button, so the last text can scroll clear of it.
        Spacer(modifier = Modifier.height(100.dp))
    }
    // Its white background hides the scrolled content that passes beneath the bar.
    Column(
        modifier = Modifier
            .align(Alignment.BottomCenter)
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Example: voucherRequiredId "V1" with appliedRequirement "V1" and no purchase running
        // enables the button, while appliedRequirement "V2" disables it. isLoading uses the same
        // progress flag, so the spinner and the disabled state appear together.
        Spacer(modifier = Modifier.height(15.dp))
        // A pack that requires a voucher can be bought only with that voucher applied.
        CustomButton(
            modifier = Modifier.padding(horizontal = 15.dp),
            text = model.purchaseText,
            isEnabled = !model.purchaseIsInProgress &&
                (model.voucherRequiredId.isBlank() || model.voucherRequiredId == model.appliedRequirement),
            isLoading = model.purchaseIsInProgress,
            onClick = ProductPackPurchaseTap(model)
        )
        Spacer(modifier = Modifier.height(15.dp))
    }
}
