/*
 * Draws a screen full-size over its background brush and runs its content inside. A screen with no
 * children also pushes its bar colors to the system UI and starts its lifecycle.
 */
package io.drarino.common.compose.interfaces.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import io.drarino.common.compose.common.clickModified

@Composable
fun ScreenContent(screen: ScreenInterface) {
    
    /* State */
    
    val controller = rememberSystemUiController()
    
    /* Content */
    
    if (screen.childList.isEmpty()) {
        // Only a screen without children applies its system bar setup
        SideEffect {
            
            // These colors come from the screen's open properties, so subclasses override those
            // properties to restyle the bars.
            controller.setStatusBarColor(screen.statusBarColor)
            controller.setNavigationBarColor(screen.navigationBarColor)
            controller.statusBarDarkContentEnabled = screen.statusBarDarkContentEnabled
            
            // SideEffect runs after every successful recomposition, so this check lets onCreate
            // run only on the first one, because onCreate sets isCreated.
            if (!screen.isCreated) {
                screen.onCreate()
            }
        }
    }
    
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(screen.backgroundBrush)
            .clickModified {
            },
        contentAlignment = Alignment.TopStart
    ) {
        
        screen.content()
    }
}
