/*
 * Starts the SMS Retriever and registers SmsReceiver once the start succeeds. It then passes a
 * four-digit code from a received message to the handler the caller supplied. startSmsReceiver
 * stores that handler, so handleSms delivers nothing before it runs. stopSmsReceiver clears the
 * handler and unregisters the receiver.
 */
package io.drarino.turbo.sms

import android.content.Context
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.phone.SmsRetriever

import io.drarino.common.model.Model
import io.drarino.common.services.ServiceInterface

class SmsService(private val context: Context): ServiceInterface {

    private val smsReceiver = SmsReceiver()

    /**
     * While this is null, handleSms drops every code.
     */
    private var codeHandler: ((String) -> Unit)? = null

    override fun onCreate() { }

    override fun onResume() { }

    override fun onPause() { }

    fun startSmsReceiver(handler: (String) -> Unit) {
        codeHandler = handler
        val client = SmsRetriever.getClient(context)
        val startSmsRetrieverTask = client.startSmsRetriever()

        startSmsRetrieverTask.addOnSuccessListener {
            // Successfully started retriever, expect broadcast intent
            val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
            // Requiring SEND_PERMISSION limits who can send to this exported receiver.
            ContextCompat.registerReceiver(
                context,
                smsReceiver,
                intentFilter,
                SmsRetriever.SEND_PERMISSION,
                null,
                ContextCompat.RECEIVER_EXPORTED
            )
            smsReceiver.isRegistered = true
            Model.shared.logsService.trackLogs("SmsReceiver registered")
        }
    }

    fun stopSmsReceiver() {
        codeHandler = null
        // called when the retriever reports a timeout
        if (smsReceiver.isRegistered) {
            // unregisterReceiver throws for a receiver that is not registered, hence the flag
            // check.
            context.unregisterReceiver(smsReceiver)
            smsReceiver.isRegistered = false
        }
    }

    fun handleSms(message: String) {
        // For example, "Code 1234, ref 56" yields the digits "123456", and take(4) keeps "1234".
        // Messages with fewer than four digits are ignored.
        val code = message.filter { it.isDigit() }.take(4)
        if (code.length == 4) {
            codeHandler?.invoke(code)
        }
    }
}
