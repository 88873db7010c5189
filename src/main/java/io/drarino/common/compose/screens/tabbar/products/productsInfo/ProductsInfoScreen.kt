/*
 * Renders a read-only product information page from the text, icon and link values held in a
 * ProductsInfoModel, wrapped in the shared blue navigation frame under that model's title. The
 * screen registers itself under the PRODUCT_INFO tag and reads every string and resource id from
 * the model, so changing what the page shows means changing the model rather than this class.
 * Control leaves the screen only through the global router on Model.shared. Tapping the FAQ text
 * pushes a WebViewScreen built from the model's FAQ URL. The main button and the frame's back
 * action both pop this screen.
 */
package io.drarino.common.compose.screens.tabbar.products.productsInfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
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

import io.drarino.common.compose.common.CustomButton
import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationBlueContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.model.Model

// PRODUCT INFO SCREEN -------------------------------------------------------------------------------------------
class ProductsInfoScreen(private val model : ProductsInfoModel): ScreenInterface() {
    // --> CONTENT -----------------------------------------------------------------------------------------------------
    override val tag: ScreenTag = ScreenTag.PRODUCT_INFO
    /**
     * The box stacks two columns: a scrolling column anchored to the top and a fixed column pinned
     * to the bottom. Because the bottom column is declared second, it is drawn over the lower part
     * of the scrolling one. Its white background hides any text scrolled beneath it. The 110dp
     * spacer that ends the scrolling column leaves room so the third message can be scrolled clear
     * of that panel. The bottom panel stacks 20dp above the FAQ text, 20dp between it and the
     * button, and 15dp below the button. The two unnamed trailing values, the booleans and the
     * final empty lambda, are passed by position to NavigationBlueContent, so their meaning
     * depends on that function's parameter order.
     */
    override val content: @Composable () -> Unit = {
        NavigationBlueContent(title = model.titleText, true, true, false, false,
            content = {
                BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                    // HEADER
                    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top,
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(horizontal = 15.dp)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState())) {
                        // SPACER
                        Spacer(modifier = Modifier.height(30.dp))
                        // ICON (only when a resource is set)
                        if (model.iconResId > 0) {
                            // The icon and its 24dp spacer are emitted only when the model's
                            // resource id is greater than zero, so an id of zero or a negative id
                            // never reaches painterResource. For example, with iconResId = 0 the
                            // header text starts 30dp below the top. With a valid id it starts
                            // 30dp plus the image height plus 24dp lower. The null content
                            // description marks the image as decorative, so accessibility services
                            // skip it.
                            Image(painter = painterResource(id = model.iconResId),
                                contentDescription = null,
                                modifier = Modifier.padding(start = 10.dp))
                            // SPACER
                            Spacer(modifier = Modifier.height(24.dp))
                        }
                        // HEADER TEXT
                        Text(text = model.headerText,
                            modifier = Modifier.fillMaxWidth(),
                            color = ConstantsColors.LIFTED_BLUE,
                            fontSize = 30.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Start)
                        // SPACER
                        Spacer(modifier = Modifier.height(23.dp))
                        // MESSAGE N1
                        Text(text = model.messageN1Text,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Start)
                        // SPACER
                        Spacer(modifier = Modifier.height(12.dp))
                        // MESSAGE N2
                        Text(text = model.messageN2Text,
                            modifier = Modifier.fillMaxWidth(),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Start)
                        // SPACER
                        Spacer(modifier = Modifier.height(61.dp))
                        // MESSAGE N3
                        Text(text = model.messageN3Text,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Start)
                        // SPACER
                        Spacer(modifier = Modifier.height(110.dp))
                    }
                    // BOTTOM
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .background(color = Color.White)
                            .fillMaxWidth()) {
                        // SPACER
                        Spacer(modifier = Modifier.height(20.dp))
                        // FAQ BUTTON
                        Text(text = model.faqText,
                            modifier = Modifier.clickModified {
                                // WEB VIEW SCREEN
                                Model.shared.router.screenPush(WebViewScreen(model.faqUrl))
                            },
                            color = ConstantsColors.LIFTED_BLUE,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Start)
                        // SPACER
                        Spacer(modifier = Modifier.height(20.dp))
                        // BUTTON
                        CustomButton(modifier = Modifier.padding(horizontal = 18.dp),
                            text = model.buttonText,
                            isEnabled = true,
                            isLoading = false,
                            onClick = {
                                // NAVIGATION - BACK BUTTON
                                Model.shared.router.screenPop()
                            })
                        // SPACER
                        Spacer(modifier = Modifier.height(15.dp))
                    }
                }
            },
            onBack = {
                // NAVIGATION - BACK BUTTON
                Model.shared.router.screenPop()
            },
            {})
    }
}
