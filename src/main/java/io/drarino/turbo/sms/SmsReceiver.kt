/*
 * Receives the SMS Retriever broadcast and logs it. A successful message body goes to the shared
 * SMS service, and a timeout makes that service unregister this receiver.
 */
package io.drarino.turbo.sms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import io.drarino.common.model.Model

class SmsReceiver: BroadcastReceiver() {

    /**
     * SmsService sets and clears this flag, and checks it before unregistering.
     */
    var isRegistered = false

    override fun onReceive(context: Context, intent: Intent) {
        Model.shared.logsService.trackLogs("SmsReceiver onReceive")
        // Missing extras or a missing status end handling without any effect.
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as Status? ?: return

        Model.shared.logsService.trackLogs("SmsReceiver status: $status")
        // Status codes other than success and timeout are ignored.
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val message = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String? ?: return
                Model.shared.smsService.handleSms(message)
            }

            CommonStatusCodes.TIMEOUT -> {
                Model.shared.smsService.stopSmsReceiver()
            }
        }
    }
}
