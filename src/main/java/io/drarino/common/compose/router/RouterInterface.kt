/*
 * Declares what a router offers the screens it hosts: a composable with its width and height, a
 * message control, a settable background brush, and a stack of screens with a root and a top. It
 * also declares a separate notification layer, back handling, and resume and external-link hooks.
 */
package io.drarino.common.compose.router

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import io.drarino.common.compose.common.MessageControl
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag

interface RouterInterface {
    // UI
    val contentWidth: Dp
    val contentHeight: Dp
    val routerContent: @Composable () -> Unit

    // MessageController
    val messageControl: MessageControl

    // BackgroundBrush
    var backgroundBrush: Brush

    // Screen
    val rootScreen: ScreenInterface?
    val topScreen: ScreenInterface?
    fun screenSetRoot(screen: ScreenInterface)
    fun screenPush(screen: ScreenInterface)
    fun screenPop()
    fun screenReplaceTop(toScreen: ScreenInterface)
    fun screenPopTo(tag: ScreenTag)
    fun screenPushChild(screen: ScreenInterface, child: ScreenInterface)
    fun screenPopToRoot()

    // View
    fun viewPushNotification(view: ScreenInterface)
    fun viewPopNotification()
    val notificationTop: ScreenInterface?

    // BackPress
    fun onBack(forScreen: ScreenInterface? = null)

    fun shouldFinishActivity(): Boolean

    // Other
    fun onResume()
    fun openExternalLink(link: String)
}
