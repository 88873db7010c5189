/*
 * Builds the products tab as one vertically scrolling column from a ProductsModel: an optional
 * balance line, Gazprom and digital promo cards, a liters purchase panel, and a horizontally
 * scrolling strip of partner banners and product packs. Each section is composed only when its
 * data is present (a flag, a non-blank URL, a non-null liter model or non-empty id and pack
 * lists), and every value shown is read straight from the model on each recomposition. User
 * actions leave in two directions: navigation pushes screens through Model.shared.router, while
 * slider moves, pack selection, option completion and web view dismissal go back to the model's
 * own methods. Local state is limited to the promo banner font sizes shared between sibling
 * banners and the measured widths that keep the digital card's image clear of its text.
 */
package io.drarino.common.compose.screens.tabbar.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.yandex.metrica.YandexMetrica

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.screens.tabbar.products.productOptions.ProductOptionsScreen
import io.drarino.common.compose.screens.tabbar.products.productsInfo.ProductsInfoModel
import io.drarino.common.compose.screens.tabbar.products.productsInfo.ProductsInfoScreen
import io.drarino.common.compose.screens.tabbar.products.productsMagnit.ProductsMagnitModel
import io.drarino.common.compose.screens.tabbar.products.productsMagnit.ProductsMagnitScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

/**
 * Keeps no copy of model data, so what appears changes only as far as ProductsModel exposes values
 * that trigger recomposition. Sections are emitted top to bottom in a fixed order, and each one's
 * leading spacers sit inside its own condition, so a hidden section leaves no empty gap behind it.
 */
@Composable
fun ProductsContent(
    model: ProductsModel
) {
    // These sizes are shared by all promo banners. Only one banner branch writes them, through
    // onFontUpdate, and the other banners read them, so their header and message text follow
    // the sizes it reports. Holding them in state makes a change recompose the sibling banners.
    var promoHeaderFontSize by remember {mutableStateOf(20.sp)}
    // Both sizes start at these defaults, 20sp for headers and 16sp for messages, and stay there
    // unless a FORA banner is composed and calls onFontUpdate; with no FORA id in promoBannerIds
    // they never change.
    var promoMessageFontSize by remember {mutableStateOf(16.sp)}
    // The whole tab scrolls as one column; the promo strip further down scrolls on the other axis
    // inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = Color.White
            )
            .verticalScroll(
                state = rememberScrollState()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Fixed top margin, added whatever sections follow.
        Spacer(
            modifier = Modifier
                .height(
                    height = 25.dp
                )
        )
        // The balance row, its 10dp spacer and its divider all sit inside this check, so a false
        // balanceVisible removes them together with their spacing.
        if (model.balanceVisible) {
            Row(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // alignByBaseline overrides the Row's Top alignment for both texts, so label and
                // amount share one text baseline; the sizes match here, but the alignment would
                // still hold if either size changed.
                Text(
                    modifier = Modifier
                        .alignByBaseline(),
                    text = model.balanceText,
                    textAlign = TextAlign.Start,
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(
                    modifier = Modifier
                        .width(
                            width = 4.dp
                        )
                )
                // The amount is shown exactly as the model formats it, set apart from the black
                // label only by its LIFTED_BLUE color.
                Text(
                    modifier = Modifier
                        .alignByBaseline(),
                    text = model.balanceAmount,
                    textAlign = TextAlign.Start,
                    color = ConstantsColors.LIFTED_BLUE,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(
                modifier = Modifier
                    .height(
                        height = 10.dp
                    )
            )
            // Inset 15dp to line up with the balance row's padding; 10% black keeps it faint on
            // the white background.
            Divider(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                color = Color.Black.copy(alpha = 0.1f)
            )
            
        }
        // A blank URL, empty or whitespace only, hides the whole Gazprom section including its
        // title, so the URL itself serves as the visibility switch.
        val gazpromPromoUrl = model.gazpromPromoUrl
        val isGazpromVisible = gazpromPromoUrl.isNotBlank()
        if (isGazpromVisible) {
            // The click lambda is remembered with the URL as key, so the same instance reaches
            // clickModified across recompositions and is rebuilt only when gazpromPromoUrl
            // changes; it pushes a WebViewScreen given only that url.
            val onGazpromClick = remember(gazpromPromoUrl) {
                { Model.shared.router.screenPush(WebViewScreen(url = gazpromPromoUrl)) }
            }
            // Gazprom gets a 12dp gap above its title, while the later sections use 30dp.
            Spacer(
                modifier = Modifier
                    .height(
                        height = 12.dp
                    )
            )
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                text = model.gazpromSectionText,
                textAlign = TextAlign.Start,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier
                    .height(
                        height = 16.dp
                    )
            )
            // Fixed 103dp card. Modifier order matters: padding comes first and insets everything
            // by 15dp, then shadow and the white background draw the 20dp rounded card, then clip
            // cuts the content to that outline before the click handler is attached, so the
            // tappable area is the inset card and not the full screen width.
            Box(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    )
                    .fillMaxWidth()
                    .height(
                        height = 103.dp
                    )
                    .shadow(
                        elevation = 5.dp,
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .clip(
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .clickModified(
                        onClick = onGazpromClick
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // A resource id reaches painterResource only when positive, so the model can use 0
                // to mean no icon. The image fills the card height, sits at the right edge and is
                // scaled to fit.
                if (model.gazpromIconResId > 0) {
                    Image(
                        modifier = Modifier
                            .align(
                                alignment = Alignment.CenterEnd
                            )
                            .fillMaxHeight(),
                        painter = painterResource(
                            id = model.gazpromIconResId
                        ),
                        contentDescription = null,
                        contentScale = ContentScale.Fit
                    )
                    Spacer(
                        modifier = Modifier
                            .width(
                                width = 4.dp
                            )
                    )
                }
                // Declared after the image, so where they overlap the text column is drawn on top;
                // it is vertically centered with 18dp side padding.
                Column(
                    modifier = Modifier
                        .padding(
                            horizontal = 18.dp
                        )
                        .align(
                            alignment = Alignment.CenterStart
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each of the three lines is capped at one line, so long model text is cut off
                    // rather than pushing past the fixed 103dp card height.
                    Text(
                        text = model.gazpromBrandsText,
                        color = ConstantsColors.CLOUDY_BLUE_THREE,
                        maxLines = 1,
                        textAlign = TextAlign.Start,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Text(
                        text = model.gazpromDescriptionText,
                        color = Color.Black,
                        maxLines = 1,
                        textAlign = TextAlign.Start,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 6.dp
                            )
                    )
                    // The discount line is the largest and the only blue one, making it the card's
                    // emphasis.
                    Text(
                        text = model.gazpromDiscountText,
                        color = ConstantsColors.LIFTED_BLUE,
                        maxLines = 1,
                        textAlign = TextAlign.Start,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
        // As with Gazprom, a blank digitalPromoUrl hides the section. The click handler below
        // reads model.digitalPromoUrl again at tap time instead of using this local copy.
        val digitalPromoUrl = model.digitalPromoUrl
        val isDigitalVisible = digitalPromoUrl.isNotBlank()
        if (isDigitalVisible) {
            // Both widths are remembered inside the if, so they start at 0dp each time the section
            // enters composition and are dropped when it leaves. The text Layout's measure policy
            // writes digitalTextWidth; digitalImageWidth starts at the full card width and the
            // image Layout's policy narrows it.
            var digitalTextWidth by remember {mutableStateOf(0.dp)}
            var digitalImageWidth by remember {mutableStateOf(0.dp)}
            Spacer(
                modifier = Modifier
                    .height(
                        height = 30.dp
                    )
            )
            // Same 20sp bold section title style as the Gazprom and liters sections.
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                text = model.digitalSectionText,
                textAlign = TextAlign.Start,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier
                    .height(
                        height = 16.dp
                    )
            )
            // BoxWithConstraints exposes maxWidth, the card width after 15dp of padding on each
            // side, for example 330dp in a 360dp wide column. The card has no fixed height, so it
            // takes the height of its taller child. Each tap localizes the webview_digital key for
            // the title and pushes a WebViewScreen with model.onWebviewScreenDismiss passed as its
            // registered callback.
            BoxWithConstraints(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    )
                    .fillMaxWidth()
                    .shadow(
                        elevation = 5.dp,
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .background(
                        color = Color.White,
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .clip(
                        shape = RoundedCornerShape(
                            size = 20.dp
                        )
                    )
                    .clickModified(
                        onClick = {
                            val localizedTitle = Model.shared.localizationService.localizeTextKey("webview_digital")
                            Model.shared.router.screenPush(WebViewScreen(url = model.digitalPromoUrl, title = localizedTitle, registered = {model.onWebviewScreenDismiss()}))
                        }
                    )
            ) {
                // The image and all of its width logic run only for a positive icon id; without an
                // icon the text alone sets the card's size.
                if (model.digitalIconResId > 0) {
                    // On the first composition of the section the image is given the full
                    // maxWidth. Because the write happens only while the width is 0dp, a width
                    // later narrowed by the measure policy is not reset to maxWidth during
                    // recompositions, unless it has been narrowed all the way to 0dp. The width
                    // modifier below reads the value written here.
                    if (digitalImageWidth == 0.dp) {
                        digitalImageWidth = maxWidth
                    }
                    // A custom Layout wraps the image so that its measure policy can narrow
                    // digitalImageWidth. The Layout's own width comes from the width modifier, and
                    // it is pinned to the card's bottom-right corner, so the image is scaled to
                    // fit inside that box.
                    Layout(
                        content = {
                            Image(
                                modifier = Modifier
                                    .align(
                                        alignment = Alignment.BottomEnd
                                    ),
                                painter = painterResource(
                                    id = model.digitalIconResId
                                ),
                                contentDescription = null,
                                contentScale = ContentScale.Fit
                            )
                        },
                        modifier = Modifier
                            .width(
                                width = digitalImageWidth
                            )
                            .align(
                                alignment = Alignment.BottomEnd
                            ),
                        measurePolicy = remember(this) {
                            // This Layout comes before the text Layout in the Box content. While
                            // digitalTextWidth is still 0dp the check is skipped, and the width
                            // the text policy records lets a later measure pass narrow the image.
                            // Example: maxWidth 330dp, text width 200dp and image width 330dp give
                            // 330 > 130, so the image becomes 130dp.
                            MeasurePolicy { measurables, constraints ->
                                // Keeps the image within the width the text leaves free
                                if (digitalTextWidth > 0.dp && digitalImageWidth > maxWidth - digitalTextWidth) {
                                    digitalImageWidth = maxWidth - digitalTextWidth
                                }
                                // Children are measured with the incoming constraints, whose width
                                // the width modifier has set to digitalImageWidth. The Layout
                                // takes the size of its widest and tallest child, or 0 by 0 if
                                // there is none, and places every child at its top-left.
                                val placeables = measurables.map { it.measure(constraints) }
                                val width = placeables.maxOfOrNull { it.width } ?: 0
                                val height = placeables.maxOfOrNull { it.height } ?: 0
                                layout(width, height) {
                                    placeables.forEach { it.place(0, 0) }
                                }
                            }
                        }
                    )
                }
                // This Layout only measures the text column and reports its width; it does not
                // limit the column itself. The 18dp side padding is included in the width it
                // reports.
                Layout(
                    content = {
                        Column(
                            modifier = Modifier
                                .padding(
                                    horizontal = 18.dp,
                                    vertical = 16.dp
                                )
                                .align(
                                    alignment = Alignment.CenterStart
                                ),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Unlike the Gazprom card, these lines have no maxLines, so long text
                            // wraps and the card grows taller.
                            Text(
                                text = model.digitalUptitleText,
                                color = ConstantsColors.CLOUDY_BLUE_THREE,
                                textAlign = TextAlign.Start,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Normal
                            )
                            Spacer(
                                modifier = Modifier
                                    .height(
                                        height = 2.dp
                                    )
                            )
                            Text(
                                text = model.digitalTitleText,
                                color = Color.Black.copy(alpha = 0.9f),
                                textAlign = TextAlign.Start,
                                fontSize = 20.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(
                                modifier = Modifier
                                    .height(
                                        height = 2.dp
                                    )
                            )
                            Text(
                                text = model.digitalSubtitleText,
                                color = Color.Black.copy(alpha = 0.9f),
                                textAlign = TextAlign.Start,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    },
                    modifier = Modifier
                        .align(
                            alignment = Alignment.TopStart
                        ),
                    measurePolicy = remember {
                        // Created once with no key; on every measure it writes the shared
                        // digitalTextWidth. Example: text lines up to 164dp wide plus 36dp of side
                        // padding give a 200dp column, and the image policy subtracts that from
                        // maxWidth.
                        MeasurePolicy { measurables, constraints ->
                            val placeables = measurables.map { it.measure(constraints) }
                            val width = placeables.maxOfOrNull { it.width } ?: 0
                            val height = placeables.maxOfOrNull { it.height } ?: 0
                            // Remembers the measured text width for sizing the image
                            digitalTextWidth = width.toDp()
                            layout(width, height) {
                                placeables.forEach { it.place(0, 0) }
                            }
                        }
                    }
                )
            }
        }
        // The liters panel appears only when productLiterModel is non-null; the purchase button
        // reads the model field again at tap time rather than this local.
        val productLiterModel = model.productLiterModel
        val isLiterVisible = productLiterModel != null
        if (isLiterVisible) {
            Spacer(
                modifier = Modifier
                    .height(
                        height = 30.dp
                    )
            )
            // Title and the grey subtitle below it are separated by only 4dp, so they read as one
            // heading.
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                text = model.litersTitleText,
                textAlign = TextAlign.Start,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier
                    .height(
                        height = 4.dp
                    )
            )
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                text = model.litersSubtitleText,
                textAlign = TextAlign.Start,
                color = ConstantsColors.CLOUDY_BLUE_THREE,
                fontSize = 13.sp,
                fontWeight = FontWeight.Normal
            )
            Spacer(
                modifier = Modifier
                    .height(
                        height = 16.dp
                    )
            )
            // A fixed 416dp Box with two overlapping layers: a 301dp tinted column pinned to the
            // bottom and a 140dp tappable area pinned to the top. Since 416 - 301 = 115dp, the top
            // area reaches 25dp into the column, and the column's 38dp top spacer keeps the slider
            // 13dp below that overlap.
            Box(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    )
                    .fillMaxWidth()
                    .height(
                        height = 416.dp
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Holds, from top to bottom, the slider, the price area, the purchase button and
                // the region line, all horizontally centered on the DIGITAL_INFO background with
                // 18dp corners.
                Column(
                    modifier = Modifier
                        .align(
                            alignment = Alignment.BottomCenter
                        )
                        .fillMaxWidth()
                        .height(
                            height = 301.dp
                        )
                        .background(
                            color = ConstantsColors.DIGITAL_INFO,
                            shape = RoundedCornerShape(
                                size = 18.dp
                            )
                        ),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top
                ) {
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 38.dp
                            )
                    )
                    // The slider value is hoisted: it shows model.litersSlider and each drag calls
                    // updateWithSlider, so the thumb moves only as the model updates litersSlider.
                    // No valueRange is given, so the Slider works on its default 0 to 1 range and
                    // updateWithSlider receives fractions in that range.
                    Slider(
                        modifier = Modifier
                            .padding(
                                horizontal = 13.dp
                            )
                            .fillMaxWidth()
                            .height(
                                height = 32.dp
                            ),
                        value = model.litersSlider,
                        onValueChange = {model.updateWithSlider(value = it)},
                        colors = SliderDefaults.colors(
                            thumbColor = ConstantsColors.LIFTED_BLUE,
                            activeTrackColor = ConstantsColors.LIFTED_BLUE,
                            inactiveTrackColor = Color.Black.copy(alpha = 0.1f),
                            disabledThumbColor = ConstantsColors.LIFTED_BLUE
                        )
                    )
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 4.dp
                            )
                    )
                    // A fixed 62dp box holding the prices on the left and the discount details on
                    // the right. Each item is pinned to the top or the bottom, so the layout keeps
                    // its shape whether or not a discount is shown.
                    Box(
                        modifier = Modifier
                            .padding(
                                horizontal = 18.dp
                            )
                            .fillMaxWidth()
                            .height(
                                height = 62.dp
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The struck-through total and the discount badge below are both gated on
                        // litersDifferenceText being non-blank, so they appear and disappear
                        // together; with a blank difference only the discounted price and the
                        // per-liter price remain.
                        if (model.litersDifferenceText.isNotBlank()) {
                            Text(
                                modifier = Modifier
                                    .align(
                                        alignment = Alignment.TopStart
                                    ),
                                text = model.litersTotalPriceText,
                                textAlign = TextAlign.Start,
                                textDecoration = TextDecoration.LineThrough,
                                color = ConstantsColors.CLOUDY_BLUE_THREE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                        // Always shown and pinned bottom-left, so it sits under the struck total
                        // when one is present and keeps its place when there is none; its line
                        // height is held to the 30sp font size.
                        Text(
                            modifier = Modifier
                                .align(
                                    alignment = Alignment.BottomStart
                                ),
                            text = model.litersDiscountedPriceText,
                            textAlign = TextAlign.Start,
                            color = Color.Black,
                            fontSize = 30.sp,
                            lineHeight = 30.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The right-hand column fills the 62dp height less 4dp of bottom padding,
                        // with the badge at its top and the per-liter price at its bottom; its
                        // width is that of the wider of the two.
                        Box(
                            modifier = Modifier
                                .align(
                                    alignment = Alignment.TopEnd
                                )
                                .padding(
                                    bottom = 4.dp
                                )
                                .fillMaxHeight(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            if (model.litersDifferenceText.isNotBlank()) {
                                // A 28dp pill with 14dp corners, half its height, so both ends are
                                // fully rounded around the white difference text.
                                Box(
                                    modifier = Modifier
                                        .align(
                                            alignment = Alignment.TopCenter
                                        )
                                        .height(
                                            height = 28.dp
                                        )
                                        .background(
                                            color = ConstantsColors.DISCOUNT,
                                            shape = RoundedCornerShape(
                                                size = 14.dp
                                            )
                                        ),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    Text(
                                        modifier = Modifier
                                            .padding(
                                                horizontal = 12.dp
                                            )
                                            .align(
                                                alignment = Alignment.Center
                                            ),
                                        text = model.litersDifferenceText,
                                        textAlign = TextAlign.Start,
                                        color = Color.White,
                                        fontSize = 16.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                }
                            }
                            // The per-liter price is always shown, bottom-right, level with the
                            // discounted price on the left.
                            Text(
                                modifier = Modifier
                                    .align(
                                        alignment = Alignment.BottomEnd
                                    ),
                                text = model.litersPricePerLiterText,
                                textAlign = TextAlign.Start,
                                color =  ConstantsColors.CLOUDY_BLUE_THREE,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                    // The divider separates the price area from the button, with 16dp of space on
                    // each side.
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 16.dp
                            )
                    )
                    Divider(
                        modifier = Modifier
                            .padding(
                                horizontal = 18.dp
                            ),
                        color = Color.Black.copy(alpha = 0.1f)
                    )
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 16.dp
                            )
                    )
                    // Enabled and loading states both come from the model. On tap,
                    // productLiterModel is read again, and the handler returns without navigating
                    // if it is now null. The product is captured at tap time, so the options
                    // screen's completion reports that same product, together with the card
                    // binding id it passes in, even if the model's liter product has changed
                    // since.
                    CustomButton(
                        modifier = Modifier
                            .padding(
                                horizontal = 18.dp
                            ),
                        text = model.litersPurchaseText,
                        isEnabled = model.litersPurchaseIsEnabled,
                        isLoading = model.litersPurchaseIsProcessing,
                        onClick = {
                            val product = model.productLiterModel?.product ?: return@CustomButton
                            Model.shared.router.screenPush(ProductOptionsScreen(
                                productId = product.id,
                                completion = {model.onProductOptionsScreenComplete(product = product, cardBindingId = it)}
                            ))
                        }
                    )
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 16.dp
                            )
                    )
                    // A single centered line, cut off rather than wrapped, above the region
                    // location.
                    Text(
                        modifier = Modifier
                            .fillMaxWidth(),
                        text = model.regionHeaderText,
                        textAlign = TextAlign.Center,
                        color = ConstantsColors.CLOUDY_BLUE_THREE,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        maxLines = 1
                    )
                    Spacer(
                        modifier = Modifier
                            .height(
                                height = 4.dp
                            )
                    )
                    Row(
                        modifier = Modifier
                            .padding(
                                horizontal = 15.dp
                            )
                            .clickModified(
                                onClick = {}
                            ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The region icon is shown only for a positive id, followed by a 4dp gap
                        // before the location text.
                        if (model.regionIconResId > 0) {
                            Image(
                                painter = painterResource(
                                    id = model.regionIconResId
                                ),
                                contentDescription = null
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 4.dp
                                    )
                            )
                        }
                        Text(
                            text = model.regionLocationText,
                            color = ConstantsColors.LIFTED_BLUE,
                            textAlign = TextAlign.Center,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1
                        )
                    }
                }
                // The top layer is a 140dp tappable area; each tap builds a new ProductsInfoModel
                // through create() and pushes ProductsInfoScreen with it. It is declared after the
                // tinted column, so it is drawn above the column where they overlap.
                Box(
                    modifier = Modifier
                        .align(
                            alignment = Alignment.TopCenter
                        )
                        .fillMaxWidth()
                        .padding(
                            horizontal = 18.dp
                        )
                        .height(
                            height = 140.dp
                        )
                        .clickModified(
                            onClick = {
                                Model.shared.router.screenPush(ProductsInfoScreen(ProductsInfoModel.create()))
                            }
                        ),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The pack image fills the area's height at the bottom-right and is scaled to
                    // fit; it is omitted for non-positive ids.
                    if (model.litersPackIconResId > 0) {
                        Image(
                            modifier = Modifier
                                .fillMaxHeight()
                                .align(
                                    alignment = Alignment.BottomEnd
                                ),
                            painter = painterResource(
                                id = model.litersPackIconResId
                            ),
                            contentDescription = null,
                            contentScale = ContentScale.Fit
                        )
                    }
                    // A 135 by 73dp white card with 7dp corners at the bottom-left of the top
                    // area. Its lower 25dp lies over the tinted column, because the area ends 25dp
                    // below the column's top.
                    Box(
                        modifier = Modifier
                            .align(
                                alignment = Alignment.BottomStart
                            )
                            .width(
                                width = 135.dp
                            )
                            .height(
                                height = 73.dp
                            )
                            .shadow(
                                elevation = 5.dp,
                                shape = RoundedCornerShape(
                                    size = 7.dp
                                )
                            )
                            .background(
                                color = Color.White,
                                shape = RoundedCornerShape(
                                    size = 7.dp
                                )
                            )
                            .clip(
                                shape = RoundedCornerShape(
                                    size = 7.dp
                                )
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The amount (45sp) and the unit symbol (32sp) are baseline-aligned, so
                        // the smaller symbol sits on the number's baseline; the row is pinned to
                        // the card's bottom with 8dp insets.
                        Row(
                            modifier = Modifier
                                .align(
                                    alignment = Alignment.BottomCenter
                                )
                                .padding(
                                    start = 8.dp,
                                    end = 8.dp,
                                    bottom = 8.dp
                                )
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                modifier = Modifier
                                    .alignByBaseline(),
                                text = model.litersAmountText,
                                textAlign = TextAlign.Center,
                                color = ConstantsColors.LIFTED_BLUE,
                                fontSize = 45.sp,
                                fontWeight = FontWeight.Medium
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 7.dp
                                    )
                            )
                            Text(
                                modifier = Modifier
                                    .alignByBaseline(),
                                text = model.litersSymbol,
                                textAlign = TextAlign.Center,
                                color = ConstantsColors.LIFTED_BLUE,
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                        // The info icon sits in the card's top-right corner, inset 9dp from the
                        // top and 8dp from the right, only when its id is positive.
                        if (model.litersInfoIconResId > 0) {
                            Image(
                                modifier = Modifier
                                    .padding(
                                        top = 9.dp,
                                        end = 8.dp
                                    )
                                    .align(
                                        alignment = Alignment.TopEnd
                                    ),
                                painter = painterResource(
                                    id = model.litersInfoIconResId
                                ),
                                contentDescription = null
                            )
                        }
                    }
                }
            }
        }
        // True when at least one id in promoBannerIds equals the string of some
        // UserAvailableBannerID value, whichever value that is. Ids matching none of them are
        // ignored, so unrecognized ids alone count as no banners.
        val isMagnitVisible = UserAvailableBannerID.values().map { it.string }.let { ids ->
            model.promoBannerIds.filter { it in ids }
        }.isNotEmpty()
        // The promo section, title included, is shown when there is at least one pack or at least
        // one recognized banner id. Example: with only unrecognized ids and no packs it is hidden,
        // while a single pack alone shows the section with just that pack.
        val isPromoVisible = model.productPackModels.isNotEmpty() || isMagnitVisible
        if (isPromoVisible) {
            Spacer(
                modifier = Modifier
                    .height(
                        height = 30.dp
                    )
            )
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 15.dp
                    ),
                text = model.promoSectionText,
                textAlign = TextAlign.Start,
                color = Color.Black,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(
                modifier = Modifier
                    .height(
                        height = 15.dp
                    )
            )
            // A 230dp strip that scrolls horizontally inside the vertical column; banners come
            // first, in promoBannerIds order, then packs in productPackModels order. Each item is
            // preceded by a 15dp spacer and one more closes the row, so n items give n + 1 gaps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(
                        state = rememberScrollState()
                    )
                    .height(
                        height = 230.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Ids are matched by their string value. An id matching none of the four branches
                // renders nothing, not even a spacer, and a repeated id renders its banner again.
                for (bannerID in model.promoBannerIds) {
                    when (bannerID) {
                        UserAvailableBannerID.TELE2.string -> {
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 15.dp
                                    )
                            )
                            // The TELE2 banner reads both shared font sizes.
                            ProductsPromoTele2Content(
                                model = model,
                                headerFont = promoHeaderFontSize,
                                messageFont = promoMessageFontSize,
                                onSelect = {}
                            )
                        }
                        UserAvailableBannerID.MAGNIT.string -> {
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 15.dp
                                    )
                            )
                            // Tapping the MAGNIT banner pushes ProductsMagnitScreen with a new
                            // ProductsMagnitModel built by create().
                            ProductsPromoMagnitContent(
                                model = model,
                                headerFont = promoHeaderFontSize,
                                messageFont = promoMessageFontSize,
                                onSelect = {
                                    Model.shared.router.screenPush(ProductsMagnitScreen(ProductsMagnitModel.create()))
                                }
                            )
                        }
                        UserAvailableBannerID.FORA.string -> {
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 15.dp
                                    )
                            )
                            // FORA is the only banner given onFontUpdate, so it is the single
                            // source of the shared sizes. The callback is remembered without a
                            // key, so the same lambda is passed across recompositions and writes
                            // into the state declared at the top. A tap reports a promoSelect
                            // event with id fora to YandexMetrica, then pushes a WebViewScreen
                            // with promoForaUrl and promoForaHeaderText as its title.
                            ProductsPromoForaContent(
                                model = model,
                                onFontUpdate = remember {
                                    {headerFontSize,messageFontSize ->
                                        promoHeaderFontSize = headerFontSize
                                        promoMessageFontSize = messageFontSize
                                    }
                                },
                                onSelect = {
                                    YandexMetrica.reportEvent("promoSelect", mapOf("id" to "fora"))
                                    Model.shared.router.screenPush(
                                        WebViewScreen(
                                            url = model.promoForaUrl,
                                            title = model.promoForaHeaderText
                                        )
                                    )
                                }
                            )
                        }
                        UserAvailableBannerID.VTB.string -> {
                            Spacer(
                                modifier = Modifier
                                    .width(
                                        width = 15.dp
                                    )
                            )
                            // VTB receives only the header size, so a message size reported by
                            // FORA does not affect it.
                            ProductsPromoVTBContent(
                                model = model,
                                headerFont = promoHeaderFontSize,
                                onSelect = {}
                            )
                        }
                    }
                }
                // Every pack receives the same model.maximumPrice, and its selection is forwarded
                // to model.onPackSelect with whatever value ProductsPackContent passes.
                for (productPackModel in model.productPackModels) {
                    Spacer(
                        modifier = Modifier
                            .width(
                                width = 15.dp
                            )
                    )
                    ProductsPackContent(
                        model = productPackModel,
                        maxPrice = model.maximumPrice,
                        onSelect = {model.onPackSelect(it)}
                    )
                }
                // The closing spacer leaves 15dp after the last item when the strip is scrolled to
                // its end.
                Spacer(
                    modifier = Modifier
                        .width(
                            width = 15.dp
                        )
                )
            }
        }
        // A 30dp bottom margin, always added, so the last visible section ends with space below it
        // inside the scroll.
        Spacer(
            modifier = Modifier
                .height(
                    height = 30.dp
                )
        )
    }
}
