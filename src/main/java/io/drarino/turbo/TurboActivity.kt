/*
 * Hosts the Compose UI and connects the shared Model singleton to Android. In onCreate it installs
 * platform callbacks on Model.shared (dial, copy, open, share, error, toast, update, music) so
 * code outside the activity can trigger them. It then subscribes to the model state stream and
 * replaces the router's root screen for each state. onLoggedIn chooses between region detection,
 * PIN entry and the tab bar, and the permission handler and the PIN callback call it again. Push
 * URLs from the "openURL" extra open at once when the tab bar is root and no PIN is due; otherwise
 * they are parked in preferences and shown once the tab bar is set.
 */
package io.drarino.turbo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.media.MediaPlayer
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.graphics.Color
import androidx.core.app.ActivityCompat
import androidx.core.view.WindowCompat
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.onesignal.OneSignal
import com.yandex.mapkit.MapKitFactory
import io.drarino.common.compose.common.MessageType
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.feedback.overall.FeedbackOverallScreen
import io.drarino.common.compose.screens.pinAuth.PinAuthScreen
import io.drarino.common.compose.screens.regionDetect.RegionDetectScreen
import io.drarino.common.compose.screens.serviceUnavailable.ServiceUnavailableScreen
import io.drarino.common.compose.screens.splash.SplashScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.tabbar.partners.PartnersScreen
import io.drarino.common.compose.screens.tabbar.products.ProductsScreen
import io.drarino.common.compose.screens.tabbar.profile.ProfileScreen
import io.drarino.common.compose.screens.tabbar.refuel.RefuelScreen
import io.drarino.common.compose.screens.versionUnsupported.VersionUnsupportedScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.phone
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TurboActivity : AppCompatActivity() {

    /**
     * Stops detectLocation from starting overlapping detections. It is set before the
     * last-location request and cleared only when getUserLocation emits in confirmLocation.
     */
    private var isDetecting = false
    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult. They
     * separate geo results from push results, so the two values must stay distinct.
     */
    private val geoPermissionId = 42
    private val pushPermissionId = 48
    /**
     * Replaced on every onResume so that only the feedback subscription for the current resume
     * stays alive. The old bag is cleared before it is swapped out.
     */
    private var feedbackBag = CompositeDisposable()
    /**
     * Holds subscriptions tied to the activity's lifetime: the state stream, log-file lookups and
     * location confirmation. They are disposed in onDestroy.
     */
    private var disposeBag = CompositeDisposable()
    /**
     * Request code passed with each startUpdateFlowForResult call.
     */
    private val appUpdateToken = 666

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val pushURL = intent.getStringExtra("openURL")
        // The check isNotEmpty() == true treats a missing extra and an empty string alike as "no
        // URL".
        if (pushURL?.isNotEmpty() == true) {
            val topScreen = Model.shared.router.rootScreen
            // The page opens directly only over the tab bar when no PIN is due. Otherwise the URL
            // waits in preferences.pushURL until onLoggedIn sets the tab bar root, so it never
            // shows over the PIN, login or region screens.
            if (topScreen is TabBarScreen && !showPin()) {
                Model.shared.router.viewPushNotification(WebViewScreen(pushURL))
            } else {
                Model.shared.preferences.pushURL = pushURL
            }
        }
    }

    //region App Lifecycle
    @Suppress("DEPRECATION")
    @SuppressLint("CheckResult")
    @OptIn(ExperimentalFoundationApi::class, ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup map
        Model.shared.mapService.cleanup()
        // A failure to initialize MapKit is swallowed so the activity still starts. The map
        // service cleanup runs before initialization.
        try {
            MapKitFactory.initialize(this)
        } catch (_: Throwable) { }

        // Setup window
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Setup back handler
        onBackPressedDispatcher.addCallback(this) {
            // The router decides whether back closes the activity or is handled as in-app
            // navigation.
            if (Model.shared.router.shouldFinishActivity()) {
                finish()
            } else {
                Model.shared.router.onBack()
            }
        }

        // Setup UI interface
        setContent { MainWindow() }

        // Setup actions
        Model.shared.dialAction = { phone ->
            val intent = Intent(android.content.Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:$phone")
            startActivity(intent)
        }
        // Copies the text as a plain clip, using the text itself as the clip label, then confirms
        // with a localized toast. toastAction is assigned further down in onCreate, so the
        // null-safe call would skip the toast only if copy ran first.
        Model.shared.copyAction = { text ->
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(text, text)
            clipboard.setPrimaryClip(clip)

            val localized = Model.shared.localizationService.localizeTextKey("gasStationInfo_addressCopied")
            Model.shared.toastAction?.invoke(localized)
        }
        // startActivity errors, such as no app handling the intent, are swallowed so callers never
        // crash on an unhandled intent.
        Model.shared.openAction = { intent ->
            try { startActivity(intent) }
            catch (_: Throwable) { }
        }
        // The text is parsed as a URL whose query parameters toAddress, subject, body and
        // attachLogs shape the email. A null text gives the default address, subject and body and
        // attaches logs. For example, "...?subject=bug&attachLogs=false" takes the subject from
        // subject_bug (or help_subject_bug) and sends plain text with no attachment.
        Model.shared.shareAction = { text ->
            val email = text?.parseEmail()
            val subject = text?.parseSubject()
            val body = text?.parseBody()
            val withLogs = text?.parseWithLogs() ?: true

            val intent = createEmailIntent(email, subject, body)
            if (withLogs) {
                // The log file URI arrives asynchronously. On success the URI is attached with a
                // read grant and the MIME type from the content resolver. On error the email still
                // opens as plain text without the attachment.
                disposeBag.add(
                    Model.shared.logsService.logFile.subscribe({ it ->
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.putExtra(Intent.EXTRA_STREAM, it)
                        intent.type = contentResolver.getType(it)
                        startActivity(intent)
                    }, {
                        intent.type = "text/plain"
                        startActivity(intent)
                    })
                )
            } else {
                intent.type = "text/plain"
                startActivity(intent)
            }
        }
        // A TurboException uses its apiErrorKey translated. If the lookup returns the key
        // unchanged, meaning no translation, the wrapped error's message is used instead. Other
        // throwables show localizedMessage, and a null error or message shows the
        // unknown-server-error text.
        Model.shared.errorAction = { withError ->
            val localized = Model.shared.localizationService
            var message = withError?.localizedMessage ?: localized.localizeTextKey("errors_serverError_unknown")
            if (withError is TurboException) {
                message = withError.apiErrorKey.let {
                    var m = localized.localizeTextKey(it)
                    if (m == it) {
                        m = withError.error.message
                    }
                    m
                }
            }

            Model.shared.toastAction?.invoke(message)
        }
        // Callers may be on any thread, so the work is moved to the UI thread. Null or blank text
        // hides the current message instead of showing one. Otherwise the popup is logged and a
        // tomato-bordered message is shown whose callback hides it.
        Model.shared.toastAction = { text ->
            runOnUiThread {
                if (text.isNullOrBlank()) {
                    Model.shared.router.messageControl.hideMessage()
                } else {
                    Model.shared.logsService.trackPopup(text)

                    val control = Model.shared.router.messageControl
                    control.showMessage(
                        iconResId = R.drawable.ic_message_restricted,
                        message = text,
                        border = ConstantsColors.TOMATO,
                        type = MessageType.COMMON
                    ) { Model.shared.router.messageControl.hideMessage() }
                }
            }
        }
        // The update flow starts only when an update is available and the IMMEDIATE type is
        // allowed. The keyboard is hidden and the install listener registered before the
        // full-screen flow starts.
        Model.shared.updateAction = {
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            appUpdateManager.appUpdateInfo.addOnFailureListener { onInAppUpdateFailed(it.localizedMessage) }
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                val isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                val isImmediateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

                if (isUpdateAvailable && isImmediateAllowed) {
                    val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputMethodManager?.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                    appUpdateManager.registerListener(installStateUpdatedListener)
                    appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        this,
                        AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(),
                        appUpdateToken
                    )
                }
            }
        }

        // Manage update
        if (!Model.shared.preferences.isAppStarted) {
            // The flag is set before the asynchronous check, so the update/VPN notice runs only
            // while the flag was still false.
            Model.shared.preferences.isAppStarted = true

            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            // If update info can't be fetched, or no update is available, the VPN notice is shown
            // instead. showVPNMessage shows that notice at most once.
            appUpdateInfoTask.addOnFailureListener { showVPNMessage() }
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                val isUpdateAvailable = appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                if (isUpdateAvailable) {
                    // Publishes updateAvailable as true and shows an update message. Its callback
                    // hides the message and runs updateAction, which starts the immediate flow.
                    Model.shared.preferences.updateAvailable.accept(true)
                    val control = Model.shared.router.messageControl
                    control.showMessage(
                        iconResId = Model.shared.resources.getDrawableResId("ic_message_update"),
                        message = Model.shared.localizationService.localizeTextKey("systemMessage_updateAvailable"),
                        border = ConstantsColors.LIFTED_BLUE,
                        type = MessageType.UPDATE
                    ) {
                        Model.shared.router.messageControl.hideMessage()
                        Model.shared.updateAction?.invoke()
                    }
                } else {
                    showVPNMessage()
                }
            }
        }

        // Media player
        var mediaPlayer: MediaPlayer? = null
        // Each call stops and releases the previous player before creating one from the given
        // resource, so only one sound plays at a time. The player lives in a local variable
        // captured by this closure. MediaPlayer.create returns null on failure, and the null-safe
        // start then does nothing.
        Model.shared.musicAction = {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            mediaPlayer = MediaPlayer.create(this, it)
            mediaPlayer?.start()
        }

        // Setup states
        disposeBag.add(
            Model.shared.state.observable
                .distinctUntilChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { state ->
                    // Check error message
                    val messageControl = Model.shared.router.messageControl
                    // Leaving START_UP dismisses a VPN notice. Because of distinctUntilChanged,
                    // the same state emitted again neither hides messages nor resets the root
                    // screen.
                    if (state != ModelState.START_UP && messageControl.type == MessageType.VPN) {
                        messageControl.hideMessage()
                    }

                    // Setup screen walk-through
                    when(state) {
                        ModelState.START_UP -> {
                            Model.shared.router.screenSetRoot(SplashScreen())
                        }
                        ModelState.LOGGED_IN -> {
                            // onLoggedIn picks the region, PIN or tab-bar root from the stored
                            // settings.
                            onLoggedIn()
                        }
                        ModelState.LOGGED_OUT -> {
                            Model.shared.router.screenSetRoot(AuthPhoneScreen())
                        }
                        ModelState.UNAVAILABLE_SERVICE -> {
                            // The user service is stopped before the unavailable screen replaces
                            // the root.
                            Model.shared.userService.stop()
                            Model.shared.router.screenSetRoot(ServiceUnavailableScreen())
                        }
                        ModelState.UNSUPPORTED_VERSION -> {
                            Model.shared.router.screenSetRoot(VersionUnsupportedScreen())
                        }
                        else -> {  }
                    }
                }
        )

        // On a cold start with a push, the same routing as onNewIntent applies. If the root is not
        // yet the tab bar, the URL is stored for onLoggedIn to open later.
        val pushURL = intent.getStringExtra("openURL")
        if (pushURL?.isNotEmpty() == true) {
            val topScreen = Model.shared.router.rootScreen
            if (topScreen is TabBarScreen && !showPin()) {
                Model.shared.router.viewPushNotification(WebViewScreen(pushURL))
            } else {
                Model.shared.preferences.pushURL = pushURL
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Starts the MapKit and map view lifecycle on the main dispatcher. onResume makes the same
        // calls.
        MainScope().launch {
            MapKitFactory.getInstance().onStart()
            Model.shared.mapService.mapView.onStart()
        }
    }

    override fun onStop() {
        MainScope().launch {
            // While logged in, leaving the foreground stamps pinTimer, which showPin measures
            // inactivity from. On the PIN screen the old stamp is kept, so coming back still
            // demands the PIN.
            if (Model.shared.state.value == ModelState.LOGGED_IN) {
                val topScreen = Model.shared.router.rootScreen
                if (topScreen?.tag != ScreenTag.PIN_AUTH) {
                    Model.shared.preferences.pinTimer = Date().time
                }
            }
            MapKitFactory.getInstance().onStop()
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Disposes the activity-lifetime subscriptions so their callbacks stop reaching this
        // activity.
        disposeBag.clear()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Resumes an immediate update that is already in progress
        // (DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS), returning the user to the flow when they come
        // back mid-update.
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            val isUpdateDownloaded = appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            if (isUpdateDownloaded) {
                val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(this.currentFocus?.windowToken, 0)
                appUpdateManager.registerListener(installStateUpdatedListener)
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    this,
                    AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).setAllowAssetPackDeletion(true).build(),
                    appUpdateToken
                )
            }
        }

        MapKitFactory.getInstance().onStart()
        Model.shared.mapService.mapView.onStart()

        val topScreen = Model.shared.router.topScreen
        // Lets the top screen refresh itself on every resume.
        topScreen?.onPresent()

        // Re-running onLoggedIn on each resume is what brings up the PIN screen after a long
        // enough absence.
        if (Model.shared.state.value == ModelState.LOGGED_IN) {
            onLoggedIn()
        }

        // Detect feedback
        feedbackBag.clear()
        feedbackBag = CompositeDisposable()
        val screen = Model.shared.router.topScreen
        // Watches feedback only while the tab bar is top with the refuel tab selected. Each
        // userFeedback emission pushes the feedback screen only if the stored feedback id is
        // non-negative and a station was checked. Errors are ignored.
        if (screen is TabBarScreen && screen.selectedTab is RefuelScreen) {
            feedbackBag.add(
                Model.shared.userService.userFeedback.subscribe( {
                    if (Model.shared.preferences.feedback.id >= 0 && Model.shared.mapService.stationChecked) {
                        Model.shared.router.screenPush(FeedbackOverallScreen())
                    }
                }, { })
            )
        }
    }
    //endregion

    //region Internal
    private fun String.parseEmail() = localized(key = "toAddress")
    /**
     * Each parser reads one query parameter and returns null when it is missing, which makes
     * createEmailIntent use its defaults.
     */
    private fun String.parseSubject() = localized(key = "subject")
    private fun String.parseBody() = localized(key = "body")
    /**
     * A missing attachLogs gives true. Otherwise Kotlin's toBoolean makes only a case-insensitive
     * "true" true; any other value, such as "yes", is false.
     */
    private fun String.parseWithLogs() = UrlQuerySanitizer(this).getValue("attachLogs")?.toBoolean() ?: true
    private fun String.localized(key: String): String? {
        // Looks up "key_value" first and falls back to "help_key_value" when the lookup returns
        // the key unchanged. For example, key subject with value bug tries subject_bug, then
        // help_subject_bug.
        val value = UrlQuerySanitizer(this).getValue(key) ?: return null

        val localized = Model.shared.localizationService.localizeTextKey("${key}_$value")
        return if (localized == "${key}_$value") Model.shared.localizationService.localizeTextKey("help_${key}_$value") else localized
    }
    /**
     * Builds an ACTION_SEND intent; null arguments fall back to localized defaults. The default
     * body fills support_emailBodyArgs_v2 with a fixed version string, the device model,
     * "release;codename", the push player id, the phone and the user id. The caller sets the MIME
     * type.
     */
    private fun createEmailIntent(urlAddress: String?, urlSubject: String?, urlBody: String?): Intent {
        val localized = Model.shared.localizationService
        val preferences = Model.shared.preferences

        val intent = Intent(Intent.ACTION_SEND)
        val address = urlAddress ?: localized.localizeTextKey("links_supportEmailAddress")
        val subject = urlSubject ?: localized.localizeTextKey("support_emailSubject")
        val model = Build.MODEL
        val tmp = "${Build.VERSION.RELEASE};${Build.VERSION.CODENAME}"
        // The player id is "-" when there is no device state, the device isn't subscribed, or the
        // SDK call throws.
        val playerId = try {
            OneSignal.getDeviceState()?.let {
                if (it.isSubscribed) it.userId else null
            } ?: "-"
        } catch (_: Throwable) { "-" }
        val phone = preferences.userIdentities.value.phone
        val userId = preferences.userId.value
        val body = urlBody ?: getString(
            R.string.support_emailBodyArgs_v2,
            "1.5.7",
            model,
            tmp,
            playerId,
            phone,
            userId
        )

        // Setting flags replaces any earlier ones. shareAction later adds the URI read grant on
        // top of NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)
        return intent
    }
    //endregion

    //region Permissions
    private fun checkGeoPermissions(): Boolean {
        val coarse = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fine = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        // Both coarse and fine location must be granted for this to return true.
        return coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_GRANTED
    }
    private fun requestGeoPermissions() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        ActivityCompat.requestPermissions(this, permissions, geoPermissionId)
    }
    private fun checkPushPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }
    private fun requestPushPermissions() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), pushPermissionId)
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == geoPermissionId) {
            // Only the first result, coarse location as ordered in requestGeoPermissions, decides
            // between granted and denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                when (val topScreen = Model.shared.router.rootScreen) {
                    is TabBarScreen -> {
                        if (topScreen.selectedTab is RefuelScreen) {
                            // Preload current location
                            Model.shared.locationService.startLocationUpdates()
                        }
                    }
                    is RegionDetectScreen -> {
                        // The region screen was set because permission was missing, so detection
                        // continues here now that it is granted.
                        detectLocation()
                    }
                }
            } else {
                if (Model.shared.router.rootScreen is RegionDetectScreen) {
                    // When denied on the region screen, the region is resolved without coordinates
                    // so the flow doesn't stall.
                    confirmLocation(null)
                }
            }

            // The push request is chained after the geo result so the two system dialogs appear
            // one after the other.
            if (!checkPushPermissions()) {
                requestPushPermissions()
            }
        } else if (requestCode == pushPermissionId) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Model.shared.userService.updatePlayerId()
            }
        }
    }
    private fun detectLocation() {
        if (isDetecting) {
            return
        }
        isDetecting = true

        // The last known location, which may be null, is passed to confirmLocation.
        Model.shared.locationService.getLastLocation { location ->
            confirmLocation(location)
        }
    }
    private fun confirmLocation(withLocation: Location?) {
        disposeBag.add(
            Model.shared.userService.getUserLocation(withLocation).subscribe {
                // Clears the guard and re-enters onLoggedIn so the root is chosen again from the
                // locationId now stored.
                isDetecting = false
                onLoggedIn()
            }
        )
    }
    //endregion

    //region PIN & Location
    private fun showPin(): Boolean {
        val preferences = Model.shared.preferences
        // Returns true only when a non-blank PIN exists and the whole seconds since pinTimer
        // exceed the threshold. For example, with a threshold of 300, a stamp 330500 ms old gives
        // 330 and shows the PIN. Exactly 300 does not, because the comparison is strict.
        val deltaTime = TimeUnit.MILLISECONDS.toSeconds(Date().time - Model.shared.preferences.pinTimer)
        return !preferences.userPin.value.isNullOrBlank() && deltaTime > preferences.defaultShowPinForInactiveTimeSeconds
    }
    @OptIn(ExperimentalFoundationApi::class)
    internal fun onLoggedIn() {
        // Posted to the main looper because it is called from Rx callbacks, lifecycle methods and
        // the PIN callback. A missing locationId comes first, then a due PIN, then the tab bar.
        // Each branch checks the root tag so repeated calls, such as from onResume, don't rebuild
        // a screen already shown.
        Handler(Looper.getMainLooper()).post {
            val locationId = Model.shared.preferences.userSettings.value.preferences?.locationId
            val shouldShowPin = showPin()
            val topScreen = Model.shared.router.rootScreen

            if (locationId == null) {
                // Do location detection
                if (topScreen?.tag != ScreenTag.REGION_DETECT) {
                    // With permission, detection runs without changing the root. Without it, the
                    // region screen becomes root and onRequestPermissionsResult continues the
                    // flow.
                    if (checkGeoPermissions()) {
                        detectLocation()
                    } else {
                        val detectScreen = RegionDetectScreen()
                        Model.shared.router.screenSetRoot(detectScreen)
                        requestGeoPermissions()
                    }
                }
            } else if (shouldShowPin) {
                if (topScreen?.tag != ScreenTag.PIN_AUTH) {
                    // A successful PIN entry resets the inactivity timer before re-entering, so
                    // showPin is false and the tab bar follows.
                    val screen = PinAuthScreen {
                        Model.shared.preferences.pinTimer = Date().time
                        onLoggedIn()
                    }
                    Model.shared.router.screenSetRoot(screen)
                }
            } else {
                if (topScreen?.tag != ScreenTag.TABBAR) {
                    val tabbarScreen = TabBarScreen()
                    // Builds the four tabs with Refuel selected first.
                    tabbarScreen.updateItems(ScreenTag.REFUEL, listOf(
                        PartnersScreen(),
                        ProductsScreen(),
                        RefuelScreen(),
                        ProfileScreen()
                    ))

                    Model.shared.router.screenSetRoot(tabbarScreen)
                    Model.shared.preferences.pushURL?.let {
                        // The pending URL is cleared before it is shown, so it opens only once.
                        Model.shared.preferences.pushURL = null
                        Model.shared.router.viewPushNotification(WebViewScreen(it))
                    }
                    // Geo permission is asked first. Push permission is asked here only when geo
                    // is already granted; otherwise the geo result handler asks for it.
                    if (!checkGeoPermissions()) {
                        requestGeoPermissions()
                    } else {
                        if (!checkPushPermissions()) {
                            requestPushPermissions()
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region VPN
    private fun showVPNMessage() {
        // The notice appears at most once while isVPNPresented stays true. It also publishes
        // updateAvailable as false and hides itself through its callback.
        if (Model.shared.preferences.isVPNPresented) {
            return
        }
        Model.shared.preferences.isVPNPresented = true
        Model.shared.preferences.updateAvailable.accept(false)

        val control = Model.shared.router.messageControl
        control.showMessage(
            iconResId = Model.shared.resources.getDrawableResId("ic_message_vpn"),
            message = Model.shared.localizationService.localizeTextKey("systemMessage_disableVPN"),
            border = Color(0xFFC9E1F4),
            type = MessageType.VPN
        ) {
            Model.shared.router.messageControl.hideMessage()
        }
    }
    //endregion

    //region InApp Update
    private val appUpdateManager by lazy {
        // Created on first use. The single instance is shared by onCreate, onResume and
        // updateAction, so registering and unregistering the listener always target the same
        // manager.
        AppUpdateManagerFactory.create(this)
    }
    private val installStateUpdatedListener by lazy {
        // Only the INSTALLED and FAILED states end the flow; all other install states are ignored.
        InstallStateUpdatedListener { state ->
            when (state.installStatus()) {
                InstallStatus.INSTALLED -> onInAppUpdateSucceeded()
                InstallStatus.FAILED -> onInAppUpdateFailed(state.installErrorCode().toString())
                else -> { }
            }
        }
    }
    private fun onInAppUpdateSucceeded() {
        // Unregisters the listener once the install has finished.
        appUpdateManager.unregisterListener(installStateUpdatedListener)
    }
    private fun onInAppUpdateFailed(withError: String? = null) {
        // updateAction passes a possibly null localizedMessage, so a null falls back to the
        // unknown-error text. A failed install passes its error code as text. The listener is
        // unregistered in both cases.
        val message = withError ?: Model.shared.localizationService.localizeTextKey("errors_serverError_unknown")
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        appUpdateManager.unregisterListener(installStateUpdatedListener)
    }
    //endregion
}
