package io.drarino.common.compose.screens.tabbar.refuel.session

import android.os.Handler
import androidx.compose.runtime.DisposableEffectResult

// Removes the pending runnable from the handler when the effect is disposed
internal class RunnableDisposableEffect(private val handler: Handler, private val runnable: Runnable): DisposableEffectResult
{
    // removeCallbacks matches by instance, so this same runnable object must be the one posted to
    // the handler.
    override fun dispose()
    {
        handler.removeCallbacks(runnable)
    }
}
