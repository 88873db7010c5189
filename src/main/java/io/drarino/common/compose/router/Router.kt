/*
 * Keeps a stack of screens and a separate stack of notification overlays as Compose state, and
 * draws both in one full-size box. Navigation calls post their changes to the main thread, call
 * onPause/onDestroy on screens that leave and onPresent on the screen that becomes the top. Back
 * handling closes the top notification first, then unwinds nested child lists, including the
 * selected tab of a TabBarScreen, before popping the stack; shouldFinishActivity repeats those
 * checks. Network availability comes from a Model subscription that lives in disposeBag until
 * onDestroy.
 */
package io.drarino.common.compose.router

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.drarino.common.compose.common.MessageControl
import io.drarino.common.compose.constants.ConstantsGradients
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.noInternet.NoInternetScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model
import io.reactivex.rxjava3.disposables.CompositeDisposable

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class Router(val context: Context) : RouterInterface {

    /**
     * Written from BoxWithConstraints on every composition of routerContent, so it reads 0.dp
     * until the first layout pass and then follows the available size.
     */
    override var contentWidth: Dp by mutableStateOf(0.dp)

    override var contentHeight: Dp by mutableStateOf(0.dp)

    override val messageControl = MessageControl()
    override var backgroundBrush: Brush = ConstantsGradients.BACKGROUND_B2C

    /**
     * Drawing order sets stacking: every stack screen, then the message control, then
     * notifications above it, and the no-internet screen on top of everything while the flag is
     * false.
     */
    override val routerContent: @Composable () -> Unit = {
        Surface(Modifier.fillMaxSize()) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize().background(backgroundBrush)) {
                contentWidth = maxWidth
                contentHeight = maxHeight
                for (screen in screenList) {
                    ScreenContent(screen)
                }

                //Message control
                messageControl.Content()

                for (screen in notificationList) {
                    ScreenContent(screen)
                }

                //No internet screen
                if (!isNetworkAvailable) {
                    ScreenContent(NoInternetScreen())
                }
            }
        }

    }

    // Private
    private var screenList: List<ScreenInterface> by mutableStateOf(listOf())

    /**
     * Separate from screenList. Its last element is notificationTop, and onBack closes these
     * before it touches the screen stack.
     */
    private var notificationList: List<ScreenInterface> by mutableStateOf(listOf())

    private var isNetworkAvailable: Boolean by mutableStateOf(true)

    private var disposeBag = CompositeDisposable()

    /**
     * The subscription is kept in disposeBag so that onDestroy can clear it.
     */
    init {
        Model.shared.network.isNetworkAvailable.observable
            .subscribe { isAvailable ->
                isNetworkAvailable = isAvailable
            }
            .let { disposeBag.add(it) }
    }

    override fun screenSetRoot(screen: ScreenInterface) {
        // Old screens are destroyed in this post. The new root is assigned in a second post 100 ms
        // later, so the old list still composes during that delay.
        Handler(Looper.getMainLooper()).post {
            this.topScreen?.onPause()
            for (screen in screenList) {
                screen.onDestroy()
            }

            Handler(Looper.getMainLooper()).postDelayed({
                screenList = listOf(screen)
                screen.onPresent()
            }, 100)
        }
    }

    override fun screenPush(screen: ScreenInterface) {
        Handler(Looper.getMainLooper()).post {
            this.topScreen?.onPause()
            // A new list is assigned, not mutated, so the mutableStateOf delegate sees a changed
            // value and recomposes.
            screenList = screenList + screen
            screen.onPresent()
        }
    }

    override fun screenPushChild(screen: ScreenInterface, child: ScreenInterface) {
        Handler(Looper.getMainLooper()).post {
            this.topScreen?.onPause()
            // The child goes into the parent's childList, not screenList, so rootScreen and
            // topScreen do not change. onBack removes such children one at a time.
            screen.childList = screen.childList + child
            child.onPresent()
        }
    }

    override fun screenPop() {
        Handler(Looper.getMainLooper()).post {
            this.topScreen?.let {
                // Nothing happens if the top screen refuses to close or has the root's tag, so a
                // one-screen stack is never emptied here.
                if (it.canBeClosed() && it.tag != this.rootScreen?.tag) {
                    it.onPause()
                    it.onDestroy()
                    screenList = screenList.dropLast(1)

                    // After dropLast, topScreen is the screen below the removed one, and it is
                    // presented again.
                    this.topScreen?.onPresent()
                }
            }
        }
    }

    override fun screenPopToRoot() {
        Handler(Looper.getMainLooper()).post {
            this.rootScreen?.let { root ->
                for (screen in this.screenList) {

                    // Screens are matched by tag, so any other screen carrying the root's tag is
                    // dropped without onPause or onDestroy.
                    if (screen.tag != root.tag) {
                        screen.onPause()
                        screen.onDestroy()
                    }
                }

                screenList = listOf(root)
                this.topScreen?.onPresent()
            }
        }
    }

    override fun screenPopTo(tag: ScreenTag) {
        Handler(Looper.getMainLooper()).post {
            // Example: tags [A, B, C, D] and tag B give [C, D] to remove, leaving [A, B] with B
            // presented. If no screen has the tag, the whole stack is removed and nothing is
            // presented.
            var screensToRemove = this.screenList.takeLastWhile { it.tag != tag }
            // Removal uses equality, so an equal screen deeper in the stack is removed as well.
            val filteredList = this.screenList.filter { screen ->
                !screensToRemove.contains(screen)
            }

            for (screen in screensToRemove) {
                screen.onPause()
                screen.onDestroy()
            }

            screenList = filteredList
            this.topScreen?.onPresent()
        }
    }

    override fun screenReplaceTop(toScreen: ScreenInterface) {
        Handler(Looper.getMainLooper()).post {
            // On an empty stack this does nothing, and toScreen is not added.
            this.topScreen?.let { oldScreen ->
                oldScreen.onPause()
                oldScreen.onDestroy()
                screenList = screenList.dropLast(1)

                screenList = screenList + toScreen
                this.topScreen?.onPresent()
            }
        }
    }

    override val rootScreen: ScreenInterface?
        get() = this.screenList.firstOrNull()

    override val topScreen: ScreenInterface?
        get() = this.screenList.lastOrNull()

    override fun viewPushNotification(view: ScreenInterface) {
        MainScope().launch {
            this@Router.notificationList = this@Router.notificationList + view
            this@Router.notificationTop?.onPresent()
        }
    }

    override fun viewPopNotification() {
        // notificationTop is read on the calling thread, before the coroutine runs on the main
        // thread.
        this.notificationTop?.let { view ->
            MainScope().launch {
                if (view.canBeClosed()) {
                    view.onDestroy()
                    this@Router.notificationList = this@Router.notificationList.dropLast(1)
                    this@Router.notificationTop?.onPresent()

                    // With the last notification gone, the top stack screen is presented again
                    // because it is visible once more.
                    if (this@Router.notificationList.isEmpty()) {
                        // Call onPresent on the screenBelow
                        this@Router.topScreen?.onPresent()
                    }
                }
            }
        }
    }

    override val notificationTop: ScreenInterface?
        get() = this@Router.notificationList.lastOrNull()

    override fun onResume() {
        MainScope().launch {
            this@Router.topScreen?.onPresent()
        }
    }

    /**
     * Runs on the calling thread, not posted. It destroys every screen and notification and clears
     * the subscriptions. It resets the network flag to true, which hides the no-internet screen.
     */
    fun onDestroy() {
        for (item in this.screenList) {
            item.onDestroy()
        }
        this.screenList = listOf()

        for (item in this.notificationList) {
            item.onDestroy()
        }
        this.notificationList = listOf()
        this.disposeBag.clear()
        this.disposeBag = CompositeDisposable()
        this.isNetworkAvailable = true
    }

    override fun onBack(forScreen: ScreenInterface?) {
        MainScope().launch {
            // While any notification is shown, back only tries to close it and never reaches the
            // screen stack, even when that notification cannot be closed.
            if (this@Router.notificationList.isNotEmpty()) {
                this@Router.notificationTop?.let {
                    if (it.canBeClosed()) {
                        this@Router.viewPopNotification()
                    }
                }

                return@launch
            }

            (forScreen ?: this@Router.topScreen)?.let { toScreen ->
                if (toScreen is TabBarScreen) {
                    val tab = toScreen.selectedTab
                    val tabChildren = tab?.childList

                    // Recursing with the tab unwinds that tab's children. If the selected tab has
                    // none, back does nothing, and the tab bar screen itself is never popped here.
                    if (tab != null && tabChildren != null && tabChildren.isNotEmpty()) {
                        this@Router.onBack(tab)
                    }

                    return@launch
                }

                // Example: top screen S with children [C1, C2], where C2 has no children. Back
                // destroys and removes C2, then C1 on the next press, then pops S through
                // screenPop.
                val top = toScreen.childList.lastOrNull()

                if (top == null) {
                    if (toScreen.canBeClosed()) {
                        // screenPop checks canBeClosed and the root tag again on its own post.
                        this@Router.screenPop()
                    }
                } else {
                    if (top.childList.isNotEmpty()) {
                        this@Router.onBack(top)
                    } else {
                        if (top.canBeClosed()) {
                            toScreen.childList.lastOrNull()?.onDestroy()
                            toScreen.childList = toScreen.childList.dropLast(1)
                        }
                    }
                }
            }
        }
    }

    override fun openExternalLink(link: String) {
        val uri: Uri = Uri.parse(link)
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Needed because context may not be an Activity, and starting an activity from another
        // kind of context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val packageManager: PackageManager = context.packageManager

        val resolvedActivity: List<ResolveInfo> = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)

        // If no activity can handle the link, the call does nothing.
        if (resolvedActivity.isNotEmpty()) {
            context.startActivity(intent)
        }
    }

    /**
     * Returns false whenever onBack would still have something to unwind: children of the selected
     * tab, more than one stacked screen, or children of the root. Notifications are not checked.
     */
    override fun shouldFinishActivity(): Boolean {
        this.topScreen?.let { screen ->
            if (screen is TabBarScreen) {
                val tab = screen.selectedTab
                val tabChildren = tab?.childList

                if (tab != null && tabChildren != null && tabChildren.isNotEmpty()) {
                    return false
                }
            }

            if (this@Router.screenList.count() > 1) return false

            this@Router.rootScreen?.let { root ->
                if (root.childList.isNotEmpty()) return false
            }
        }

        return true
    }
}
