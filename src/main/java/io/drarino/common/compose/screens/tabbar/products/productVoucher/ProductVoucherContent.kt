/*
 * Renders a voucher entry screen inside a blue navigation frame, with a bold header, a text input,
 * an error line and a save button, all fed from a ProductVoucherModel. Typing flows into the model
 * and then into its validate callback, while the save button calls its submit callback. The
 * model's flags and errorMessage set each widget's state, so the implementation must update them
 * for the screen to change. Back navigation skips the model and goes to the shared router.
 */
package io.drarino.common.compose.screens.tabbar.products.productVoucher

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.constants.ConstantsOffsets
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.screens.tabbar.profile.vouchers.VouchersInputContent
import io.drarino.common.model.Model

/**
 * Worked padding example: with a 300dp keyboard inset and a 48dp navigation bar, 300 - 48 - 50
 * gives 202dp of bottom padding. With the keyboard closed, 0 - 48 - 50 is negative and is clamped
 * to 0.
 */
@Composable
fun ProductVoucherContent(model: ProductVoucherModel) {

    // Keyboard height above the navigation bar, less 50dp, never negative
    val bottomPadding = max(0.dp, WindowInsets.ime
        .asPaddingValues().calculateBottomPadding() -
            WindowInsets.navigationBars
                .asPaddingValues().calculateBottomPadding() - 50.dp)

    // The back arrow calls Model.shared.router.onBack() directly, so the voucher model is never
    // told that the screen was left.
    NavigationBlueContent(
        title = model.title,
        onBack = {
            Model.shared.router.onBack()
        },
        content = {
            Box(Modifier
                .fillMaxSize()
                .padding(bottom = bottomPadding)) {

                // The column sits at the top of the padded Box, so when the keyboard opens only
                // the space below the content shrinks.
                Column(
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    //Input view
                    Text(
                        text = model.header,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                                top = 30.dp,
                                end = ConstantsOffsets.PROFILE_SIDE_OFFSET
                            ),
                        color = ConstantsColors.LIFTED_BLUE,
                        fontSize = 30.sp,
                        textAlign = TextAlign.Start,
                        fontWeight = FontWeight.Bold
                    )
                    // Writes the new text into model.voucher before calling voucherValidate, so
                    // validation reads the current value. Swapping these two calls would make it
                    // check the previous text.
                    VouchersInputContent(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                                top = 20.dp,
                                end = ConstantsOffsets.PROFILE_SIDE_OFFSET
                            ),
                        value = model.voucher,
                        hint = model.hint,
                        isError = model.isErrorVisible,
                        isEnabled = model.isInputEnabled,
                        onValueChange = {
                            model.voucher = it
                            model.voucherValidate()
                        }
                    )
                    // The error text is laid out whatever isErrorVisible holds, since that flag
                    // only drives the input's error state. What this line shows depends entirely
                    // on errorMessage.
                    Text(
                        text = model.errorMessage,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = ConstantsOffsets.PROFILE_SIDE_OFFSET,
                                top = 10.dp,
                                end = ConstantsOffsets.PROFILE_SIDE_OFFSET
                            ),
                        style = TextStyle(
                            color = ConstantsColors.TOMATO,
                            fontSize = 14.sp,
                            textAlign = androidx.compose.ui.text.style.TextAlign.Left
                        )
                    )
                    // Keeps a fixed 10dp gap between the error line and the save button.
                    Spacer(modifier = Modifier.height(10.dp))
                    //Save button
                    Box(Modifier.fillMaxWidth().padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET)) {
                        // The button's enabled and loading states come straight from isSaveEnabled
                        // and isSaveProcessing, and a click only calls voucherSubmit.
                        CustomButton(
                            text = model.save,
                            isEnabled = model.isSaveEnabled,
                            isLoading = model.isSaveProcessing,
                            onClick = {
                                model.voucherSubmit()
                            }
                        )
                    }
                }
            }
        }
    )
}
