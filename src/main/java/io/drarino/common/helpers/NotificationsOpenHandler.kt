/*
 * Handles taps on OneSignal push notifications by restarting the app at TurboActivity with the
 * notification's launch URL.
 */
package io.drarino.common.helpers

import android.app.Application
import android.content.Intent
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.onesignal.OneSignal
import io.drarino.turbo.TurboActivity

/**
 * Хендлер пушей.
 */
class NotificationsOpenHandler(private val application: Application): OneSignal.OSNotificationOpenedHandler {
    override fun notificationOpened(result: OSNotificationOpenedResult) {
        // Other action types are ignored.
        if (result.action.type == OSNotificationAction.ActionType.Opened) {
            val urlToOpen = result.notification.launchURL.let { if (!it.isNullOrEmpty()) it else "" }
            val intent = Intent(application, TurboActivity::class.java)
            // NEW_TASK is needed to start an activity from the application context, and CLEAR_TASK
            // drops the existing back stack first.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            // A null or empty launch URL is passed as "".
            intent.putExtra("openURL", urlToOpen)
            application.startActivity(intent)
        }
    }
}
