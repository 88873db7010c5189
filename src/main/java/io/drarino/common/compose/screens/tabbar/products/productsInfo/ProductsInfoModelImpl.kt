/*
 * Immutable value holder returned by ProductsInfoModel.create, with one constructor parameter per
 * interface property.
 */
package io.drarino.common.compose.screens.tabbar.products.productsInfo

import androidx.compose.ui.text.AnnotatedString

/**
 * Being a data class, two instances with equal fields compare equal.
 */
internal data class ProductsInfoModelImpl(
    override val titleText: String,
    override val iconResId: Int,
    override val headerText: String,
    override val messageN1Text: String,
    override val messageN2Text: String,
    override val messageN3Text: AnnotatedString,
    override val faqUrl: String,
    override val faqText: String,
    override val buttonText: String,
) : ProductsInfoModel
