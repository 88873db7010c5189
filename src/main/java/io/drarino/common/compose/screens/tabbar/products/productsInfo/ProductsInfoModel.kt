/*
 * Builds the fixed content of the products info screen: every text is looked up from the
 * localization service, the icon id from the drawable resources, and the third message is composed
 * as styled text. The interface exposes these read-only values and create returns them in
 * ProductsInfoModelImpl, so each call resolves all keys again at that moment.
 */
package io.drarino.common.compose.screens.tabbar.products.productsInfo

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.model.Model

/**
 * Products info model
 *
 * @property[titleText]             Title text
 * @property[iconResId]             Icon resource
 * @property[headerText]            Header text
 * @property[messageN1Text]         Message N1 text
 * @property[messageN2Text]         Message N2 text
 * @property[messageN3Text]         Message N3 text
 * @property[faqUrl]                FAQ url
 * @property[faqText]               FAQ text
 * @property[buttonText]            Button text
 */
interface ProductsInfoModel {

    val titleText: String
    val iconResId: Int
    val headerText: String
    val messageN1Text: String
    val messageN2Text: String
    val messageN3Text: AnnotatedString
    val faqUrl: String
    val faqText: String
    val buttonText: String

    companion object {

        /**
         * Create
         *
         * @return                  The model
         */
        fun create(): ProductsInfoModel {
            // Most fields are read through localize; the icon alone comes from
            // Model.shared.resources.
            val localize = Model.shared.localizationService
            return ProductsInfoModelImpl(
                titleText = localize.localizeTextKey("myLiters_title"),
                iconResId = Model.shared.resources.getDrawableResId("ic_products_packs_big"),
                headerText = localize.localizeTextKey("myLiters_header"),
                messageN1Text = localize.localizeTextKey("myLiters_messageN1"),
                messageN2Text = localize.localizeTextKey("myLiters_messageN2"),
                messageN3Text = buildAnnotatedString {
                    // Both spans use 16 sp at normal weight and differ only in colour: the
                    // highlighted key comes first in LIFTED_BLUE, then the rest in black, with no
                    // separator added between them, so any space must be in the localized text.
                    withStyle(
                        style = SpanStyle(
                            color = ConstantsColors.LIFTED_BLUE,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(localize.localizeTextKey("myLiters_messageN3_highlighted"))
                    }
                    withStyle(
                        style = SpanStyle(
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal
                        )
                    ) {
                        append(localize.localizeTextKey("myLiters_messageN3"))
                    }
                },
                faqUrl = localize.localizeTextKey("regions_faq_url"),
                faqText = localize.localizeTextKey("myLiters_faq"),
                buttonText = localize.localizeTextKey("myLiters_backButton"),
            )
        }
    }
}
