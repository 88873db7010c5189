/*
 * Base class for a screen that can hold child screens and passes its lifecycle calls down that
 * tree. onCreate, onPause and onDestroy reach every child before the parent acts, while onPresent
 * follows only the last child.
 */
package io.drarino.common.compose.interfaces.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import io.drarino.common.model.Model
import io.reactivex.rxjava3.disposables.CompositeDisposable

open class ScreenInterface {
    
    /* Variables */
    
    open val tag = ScreenTag.UNDEFINED
    open val params: Map<String, String> = emptyMap()
    
    open val statusBarColor: Color = Color.Transparent
    open val navigationBarColor: Color = Color.White
    open val backgroundBrush: Brush = SolidColor(Color.Transparent)
    open var isCreated = false
    open val statusBarDarkContentEnabled = false
    open val content: @Composable () -> Unit = {
    }
    /**
     * This is Compose state, so replacing the list recomposes readers such as ScreenContent, which
     * skips bar setup while the list is non-empty.
     */
    open var childList by mutableStateOf(listOf<ScreenInterface>())
    var disposeBag = CompositeDisposable()
    
    /* Methods */
    
    open fun onCreate() {
        
        childList.forEach {
            it.onCreate()
        }
        isCreated = true
    }
    
    open fun onPresent() {
        // For a chain A→B→C of last children, presenting A presents C, and C tracks its own tag
        // and params.
        val lastScreen = childList.lastOrNull()
        if (lastScreen != null) {
            // Make last screen presentable
            lastScreen.onPresent()
        } else {
            // Track ActiveScreen
            Model.shared.logsService.trackScreen(tag, params)
        }
    }
    
    open fun onPause() {
        childList.forEach {
            it.onPause()
        }
    }
    
    open fun onDestroy() {
        
        childList.forEach {
            it.onDestroy()
        }
        disposeBag.clear() // Clear CompositeDisposable
        // After clearing, a new bag is assigned so that later subscriptions go into a fresh
        // container.
        disposeBag = CompositeDisposable()
    }
    
    open fun canBeClosed() = true
}
