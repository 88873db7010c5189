/*
 * Wraps a message in a composable lambda that shows a short toast each time it is invoked during
 * composition, unless the message is blank.
 */
package io.drarino.common.compose.interfaces.popup

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

data class ToastContent(val message: String) {
    
    /* Variables */
    
    val content: @Composable () -> Unit = {
        if (message.isNotBlank()) {
            
            val context = LocalContext.current
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
