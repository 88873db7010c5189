/*
 * Shows the voucher screen inside NavigationBlueContent. While model.isLoading is true it shows
 * only a centered spinner; otherwise it shows a header, the voucher input, an error line, a save
 * button and the list of existing vouchers. All displayed state is read from VouchersModel. Typing
 * writes the uppercased text back to model.voucher and then calls voucherValidate, so validation
 * always sees the normalized value. The save button calls voucherSubmit, and back navigation goes
 * through the shared router.
 */
package io.drarino.common.compose.screens.tabbar.profile.vouchers

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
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
import io.drarino.common.model.Model

/**
 * The bottom padding keeps the content above the keyboard. For example, with a 300.dp keyboard and
 * a 48.dp navigation bar, 300 - 48 - 50 gives 202.dp of padding. With the keyboard hidden, 0 - 48
 * - 50 is negative, so max clamps the padding to 0.dp.
 */
@Composable
fun VouchersContent(
    model: VouchersModel
) {
    // Gets the IME bottom in dp
    val imeBottom = WindowInsets.ime.asPaddingValues().calculateBottomPadding()
    // Gets the navigation bar bottom inset in dp
    val paddingBottomNav = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Bottom padding: IME bottom minus navigation bar inset minus 50.dp offset, at least 0.dp
    val bottomPadding = max(0.dp, imeBottom - paddingBottomNav - 50.dp)

    // The title comes from the model. The back action uses the app-wide Model.shared.router rather
    // than anything on VouchersModel.
    NavigationBlueContent(
        title = model.title,
        content = {
            Box(
                modifier = Modifier.padding(bottom = bottomPadding).fillMaxSize()
            ) {
                // Loading replaces the whole form and list, so none of the form controls are
                // composed until the model reports it has finished loading.
                if (!model.isLoading) {
                    // The column fills the width of the padded Box and is pinned to its top, so a
                    // shrinking Box (keyboard open) cuts space from the bottom, where the list
                    // sits.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.align(alignment = Alignment.TopCenter).fillMaxWidth()
                    ) {
                        // Header
                        Text(
                            text = model.header,
                            modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 30.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET, bottom = 0.dp),
                            color = ConstantsColors.LIFTED_BLUE,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start
                        )
                        // Input
                        VouchersInputContent(
                            value = model.voucher,
                            hint = model.hint,
                            isError = model.isErrorVisible,
                            isEnabled = model.isInputEnabled,
                            onValueChange = {
                                model.voucher = it.uppercase()
                                model.voucherValidate()
                            },
                            modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 20.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET, bottom = 0.dp)
                        )
                        // Error message
                        Text(
                            text = model.errorMessage,
                            modifier = Modifier.fillMaxWidth().padding(start = ConstantsOffsets.PROFILE_SIDE_OFFSET, top = 10.dp, end = ConstantsOffsets.PROFILE_SIDE_OFFSET, bottom = 0.dp),
                            style = TextStyle(color = ConstantsColors.TOMATO, fontSize = 14.sp, textAlign = TextAlign.Left)
                        )
                        // This text is always composed, even when it is empty, so its line height
                        // stays in the layout and the button keeps a constant distance from the
                        // input.
                        Spacer(Modifier.height(10.dp))
                        // Save button
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET)
                        ) {
                            // The enabled and in-progress states both come from the model, so the
                            // button reflects whatever voucherValidate and voucherSubmit set
                            // there.
                            CustomButton(
                                text = model.save,
                                isEnabled = model.isSaveEnabled,
                                isLoading = model.isSaveProcessing,
                                onClick = {
                                    model.voucherSubmit()
                                }
                            )
                        }
                        // The list takes the height left after the header, input, error line,
                        // button and this 60.dp gap. Only that remaining area scrolls.
                        Spacer(Modifier.height(60.dp))
                        // List of vouchers
                        LazyColumn(
                            modifier = Modifier.fillMaxSize().padding(horizontal = ConstantsOffsets.PROFILE_SIDE_OFFSET)
                        ) {
                            // No key is given, so items are identified by their position.
                            // Reordering model.vouchers changes which item state is matched to
                            // which row.
                            items(model.vouchers) { voucher ->
                                VoucherItemContent(
                                    model = voucher
                                )
                                // The spacer sits inside each item, so the last voucher is also
                                // followed by 12.dp of space at the end of the list.
                                Spacer(Modifier.height(12.dp))
                            }
                        }
                    }
                } else {
                    // The spinner is centered in the same padded Box, so it moves up together with
                    // the keyboard padding.
                    CircularProgressIndicator(
                        modifier = Modifier.align(alignment = Alignment.Center).size(24.dp),
                        strokeWidth = 2.dp,
                        color = ConstantsColors.LIFTED_BLUE
                    )
                }
            }
        },
        onBack = {
            Model.shared.router.onBack()
        }
    )
}
