/*
 * Initialises process-wide services at startup, builds the Model, and installs two failure hooks:
 * an ANR watchdog and a default uncaught-exception handler. Both hooks turn stack traces into
 * string lists, send them to the logs service and raise the emergency preference. They share
 * disposeBag and the uncaughtException flag. A crash sets the flag, so a later ANR no longer
 * schedules the emergency reset, and each hook clears disposeBag before adding its own delayed
 * task. Process lifecycle callbacks pass pause, resume and destroy on to the model.
 */
package io.drarino.turbo

import android.app.Application
import android.content.Context
import android.os.Process

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.github.anrwatchdog.ANRWatchDog
import com.onesignal.OneSignal
import com.yandex.mapkit.MapKitFactory
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

import io.drarino.common.compose.helpers.trigger
import io.drarino.common.helpers.NotificationsOpenHandler
import io.drarino.common.model.Model
import io.drarino.common.services.logs.helpers.LogsErrorType
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class TurboApplication: Application(), DefaultLifecycleObserver {

    companion object {
        /**
         * Assigned once in onCreate; as a lateinit property, reading it before that throws.
         */
        lateinit var model: Model
            private set
    }

    lateinit var context: Context

    /**
     * Set by the first uncaught exception and never cleared, so later crashes are ignored and
     * anrDetected stops resetting the emergency flag.
     */
    private var uncaughtException = false
    /**
     * Holds at most one pending timer; both the crash handler and anrDetected clear and replace it
     * under the application's monitor, so a new timer cancels the previous one.
     */
    private var disposeBag: CompositeDisposable = CompositeDisposable()
    /**
     * Reports the main thread as not responding after 5000 ms.
     */
    private var anrWatchdog = ANRWatchDog(5000)
    /**
     * Captured at construction, before onCreate installs the new handler, so it holds the previous
     * default handler, which may be null.
     */
    private val systemHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun onCreate() {

        super<Application>.onCreate()

        /**
         * OneSignal
         */

        OneSignal.initWithContext(this)

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

        OneSignal.setNotificationOpenedHandler(
            NotificationsOpenHandler(this)
        )

        OneSignal.setLocationShared(
            false
        )

        /**
         * YandexMetrica
         */

        val config: YandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(
            "YOUR_APPMETRICA_API_KEY"
        ).build()

        /**
         * Initializing the AppMetrica SDK.
         */
        YandexMetrica.activate(applicationContext, config)

        /**
         * Automatic tracking of user activity.
         */
        YandexMetrica.enableActivityAutoTracking(this)

        /**
         * YandexMapKit
         */
        try {
            MapKitFactory.setApiKey("YOUR_MAPKIT_API_KEY")
        } catch (_: Throwable) {
            // ignore
        }

        /**
         * Model
         */
        model = Model(this)

        model.onCreate()

        /**
         * AppStatus
         */
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        /**
         * RxJava error handling
         */
        RxJavaPlugins.reset()

        // Errors that reach the global RxJava handler are swallowed.
        RxJavaPlugins.setErrorHandler {
        }

        /**
         * ANRWatchdog
         */
        anrWatchdog.setANRListener { exception ->
            val trace: MutableList<String> = mutableListOf()

            // Errors while formatting frames are swallowed so the log is still sent with whatever
            // was collected.
            try {
                trace
                    .addAll(exception.stackTrace.filterNotNull().map {
                        it.toString()
                    })
            } catch (_: Throwable) {
                // ignore
            }

            // Walks at most three causes: for a chain exception → A → B → C → D it records A, B
            // and C, and drops D; it stops early at the first null cause.
            var cause: Throwable? = exception.cause

            // Append up to three nested causes
            for (index in 0 until 3) {
                if (cause != null) {
                    try {
                        // A "\n" entry separates each cause's block from the lines before it and
                        // is skipped while nothing has been recorded yet.
                        if (trace.isNotEmpty()) {
                            trace
                                .add("\n")
                        }

                        cause.message?.let { message ->
                            trace
                                .add(message)
                        }

                        trace
                            .addAll(cause.stackTrace.filterNotNull().map {
                                it.toString()
                            })
                    } catch (_: Throwable) {
                        //ignore
                    }

                    cause = cause.cause
                } else {
                    break
                }
            }

            Model.shared.logsService
                .trackError(
                    type = LogsErrorType.ANR,
                    strings = trace
                )

            // Runs synchronized on the application, the same monitor the crash handler uses to
            // replace disposeBag.
            anrDetected()
        }
        anrWatchdog.start()

        /**
         * Uncaught exceptions
         */
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            /**
             * Only the first uncaught exception is handled.
             */
            if (!uncaughtException) {
                // Setting the flag first stops anrDetected from scheduling an emergency reset
                // while the crash is handled.
                uncaughtException = true
            } else {
                return@setDefaultUncaughtExceptionHandler
            }

            var pathTrace: List<String> = listOf()

            // Captured apart from trigger() so the log keeps the frames where this exception was
            // thrown, even if trigger() returns a different throwable.
            try {
                // This is the exception's own stack trace, where the crash happened.
                pathTrace = exception
                    .stackTrace
                    .filterNotNull()
                    .map {
                        it.toString()
                    }
            } catch (_: Throwable) {
                // ignore
            }

            try {
                val trigger: Throwable = exception.trigger()

                val trace: MutableList<String> = mutableListOf()

                // The log lists the trigger's message if it is not blank, then its toString, then
                // the captured frames.
                if (!trigger.message.isNullOrBlank()) {
                    trace
                        .add(trigger.message!!)
                }

                trace
                    .add(trigger.toString())

                trace
                    .addAll(pathTrace)

                Model.shared.logsService
                    .trackError(
                        type = LogsErrorType.CRASH,
                        strings = trace
                    )
            } catch (_: Throwable) {
                // ignore
            }

            // Set outside the try, so the flag is raised even if logging failed.
            Model.shared.preferences.emergency.value = true

            /**
             * Hand the exception over to the system handler after a short delay,
             * or kill the process if there is none.
             */
            synchronized(this@TurboApplication) {
                // Cancels any pending emergency reset from anrDetected, so the flag stays true.
                disposeBag.clear()
                disposeBag = CompositeDisposable()

                // After 3000 ms on the computation scheduler, the exception goes to the saved
                // handler, or the process is killed if there is none. The error callback does the
                // same, so the handoff happens whether the Single succeeds or fails.
                disposeBag.add(
                    Single.fromCallable {
                    }
                    .observeOn(Schedulers.computation())
                    .delay(3000, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.computation())
                    .subscribe(
                        {
                            if (systemHandler != null) {
                                systemHandler.uncaughtException(
                                    thread,
                                    exception
                                )
                            } else {
                                Process.killProcess(Process.myPid())
                            }
                        },
                        {
                            if (systemHandler != null) {
                                systemHandler.uncaughtException(
                                    thread,
                                    exception
                                )
                            } else {
                                Process.killProcess(Process.myPid())
                            }
                        }
                    )
                )
            }
        }

        /**
         * NY2024
         */

        val NY2024 = "2024-01-24"

        // isNY2024 becomes true only while the current time is before midnight at the start of the
        // parsed day, in the default time zone.
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        val deadline: Date? = formatter.parse(NY2024)

        if (deadline != null) {
            val today = Date()

            Model.shared.preferences.isNY2024 = today.time < deadline.time
        }
    }

    /**
     * ProcessLifecycleOwner events describe the whole app moving to the background or foreground,
     * not a single activity.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

        model.onPause()
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        model.onResume()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        // Cancels any pending timer before the model is torn down and the watchdog stopped.
        disposeBag.clear()

        Model.shared.onDestroy()

        anrWatchdog.stop()
    }

    @Synchronized
    private fun anrDetected() {
        // Set before the crash check, so an ANR always raises the flag.
        Model.shared.preferences.emergency.value = true

        // During crash handling no reset is scheduled, so the flag stays true.
        if (uncaughtException) {
            return
        }

        /**
         * Reset the emergency flag after five seconds.
         */
        disposeBag.clear()
        // With two ANRs 3 s apart, the second clears the first timer, so the flag drops 5 s after
        // the second ANR, about 8 s after the first.
        disposeBag = CompositeDisposable()

        disposeBag.add(
            Observable.timer(5, TimeUnit.SECONDS)
                .subscribe {
                    // Runs on RxJava's computation scheduler, which Observable.timer uses by
                    // default.
                    Model.shared.preferences.emergency.value = false
                }
        )
    }
}
