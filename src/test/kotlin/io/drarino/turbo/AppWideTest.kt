/*
 * Runs the app's process-wide behaviour from a real TurboActivity launch under Robolectric against
 * the local BackendServer: opened pushes, the failing update check, offline start-up, service
 * unavailability with the support mail, crash and ANR logging, unsupported versions, surveys,
 * back-end texts and the foreground refresh routine. Every test starts from the rule's fresh
 * activity and moves the app with AppHost.waitFor or rule.await, which pump the main looper while
 * the app's background threads work. The back end's switches, the Rx computation scheduler and the
 * process lifecycle are shared by all tests in the JVM, so restore() puts each back after every
 * test. The private helpers sign in, read the shared log, build push results and drive the
 * survey's controls as a user would.
 */
package io.drarino.turbo

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.onesignal.OSNotification
import com.onesignal.OSNotificationAction
import com.onesignal.OSNotificationOpenedResult
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.common.MessageType
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.feedback.nps.FeedbackNPSScreen
import io.drarino.common.compose.screens.feedback.overall.FeedbackOverallScreen
import io.drarino.common.compose.screens.feedback.questions.FeedbackQuestionsScreenB1
import io.drarino.common.compose.screens.feedback.questions.FeedbackQuestionsScreenB2
import io.drarino.common.compose.screens.feedback.thanks.FeedbackThanksScreen
import io.drarino.common.compose.screens.serviceUnavailable.ServiceUnavailableScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.compose.screens.versionUnsupported.VersionUnsupportedScreen
import io.drarino.common.compose.screens.webview.WebViewScreen
import io.drarino.common.helpers.NotificationsOpenHandler
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.network.entities.GasStationSearches
import io.drarino.common.preferences.helpers.PreferencesMap
import io.drarino.common.services.logs.helpers.LogsDatabase
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app-wide jobs, each from TurboApplication/TurboActivity's start against the back-end stand-in. */
@RunWith(AndroidJUnit4::class)
class AppWideTest {
    companion object {
        /**
         * Touching the lazy backend starts the server and sets the API property before the rule
         * creates TurboApplication; a later first touch would leave the app pointed elsewhere.
         */
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    /**
     * A fresh TurboActivity for each test, with Compose's dispatcher and the Choreographers
     * unstuck from earlier tests first.
     */
    @get:Rule val rule = turboActivityRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val preferences get() = Model.shared.preferences

    /** The process lifecycle TurboApplication observes: Robolectric doesn't run androidx.startup's provider, so the host drives it. */
    private val processLifecycle get() = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry

    /**
     * Any test may flip these back-end modes or install a TestScheduler; resetting them all here
     * keeps a failing test from carrying its mode into the next one. ON_STOP is sent only if some
     * test brought the process to STARTED or beyond.
     */
    @After fun restore() {
        AppHost.backend.serviceDown(false)
        AppHost.backend.unsupportedVersion(false)
        AppHost.backend.surveys(false)
        RxJavaPlugins.setComputationSchedulerHandler(null)
        if (processLifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    /**
     * Start-up needs the network, so it is brought up first; the phone screen on top then marks
     * the end of start-up with nobody signed in.
     */
    private fun loggedOut() {
        AppHost.networkUp()
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
    }

    /**
     * Unlike ComposeTestRule.signIn, this validates the printed code through authService instead
     * of typing it, and neither resumes the process nor waits for the map's stations; a caller
     * that needs the foreground sends ON_RESUME itself. The back end keys codes by "7" plus the
     * ten digits.
     */
    private fun signIn(phone: String) {
        loggedOut()
        rule.onNode(hasSetTextAction()).performTextInput(phone)
        rule.onNodeWithText(AppHost.localized("auth_sendButton")).performClick()
        AppHost.waitFor { AppHost.backend.lastCode("7$phone") != null }
        // Fire-and-forget: the result lands on background threads, and closeCoffeeOnboarding's
        // await is what waits for the tab bar.
        Model.shared.authService.validateProtectedCode(AppHost.backend.lastCode("7$phone")!!).subscribe()
        rule.closeCoffeeOnboarding()
    }

    /** The support e-mail Model.shareAction starts, and the text of the log zipped into it. */
    private fun shared(share: () -> Unit = { Model.shared.shareAction!!.invoke(null) }): Pair<Intent, String> {
        // The manifest's FileProvider, which Robolectric doesn't install by itself.
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(app.packageManager.resolveContentProvider("${app.packageName}.fileprovider", PackageManager.GET_META_DATA)!!)
        // Dropped first so the activity read below is the one the share starts, not one an earlier
        // step of the test started.
        shadowOf(app).clearNextStartedActivities()
        share()
        // The share runs asynchronously, so the looper is pumped until some activity has been
        // started.
        AppHost.waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // With no attachment the pair carries an empty log text.
        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return intent to ""
        // The FileProvider maps content://…/logs/x to filesDir/logs/x (res/xml/file_paths.xml).
        return intent to ZipInputStream(File(app.filesDir, uri.path!!).inputStream()).use { it.nextEntry; it.readBytes().decodeToString() }
    }

    /**
     * Only getLaunchURL is overridden, which is all the handler reads here; the action type
     * defaults to a plain open.
     */
    private fun opened(url: String, type: OSNotificationAction.ActionType = OSNotificationAction.ActionType.Opened) =
        OSNotificationOpenedResult(object : OSNotification() { override fun getLaunchURL() = url }, OSNotificationAction(type, null))

    /**
     * A push's page is kept while nobody is signed in and shown after sign-in; once signed in, an
     * openURL extra shows its page at once.
     */
    @Test fun openedPushShowsItsPageOnTheTabBar() {
        val handler = NotificationsOpenHandler(app)
        handler.notificationOpened(opened("https://push.example/a", OSNotificationAction.ActionType.ActionTaken))
        // A tap on one of the notification's action buttons starts nothing; only a plain open
        // relaunches TurboActivity.
        assertNull(shadowOf(app).nextStartedActivity)
        handler.notificationOpened(opened("https://push.example/a"))
        val push = shadowOf(app).nextStartedActivity
        assertEquals(TurboActivity::class.java.name, push.component!!.className)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Robolectric only records the started intent, so the test delivers it to the running
        // activity itself.
        instrumentation.callActivityOnNewIntent(rule.activity, push)
        // Logged out, the URL is only stored, to be opened later.
        assertEquals("https://push.example/a", preferences.pushURL)
        signIn("9990001201")
        AppHost.waitFor { (Model.shared.router.notificationTop as? WebViewScreen)?.url == "https://push.example/a" }
        // Cleared once shown, so the page isn't opened again on the next start.
        assertNull(preferences.pushURL)
        instrumentation.callActivityOnNewIntent(rule.activity, Intent(push).putExtra("openURL", "https://push.example/b"))
        AppHost.waitFor { (Model.shared.router.notificationTop as? WebViewScreen)?.url == "https://push.example/b" }
    }

    /**
     * The VPN hint is raised during start-up and gone once start-up ends; no update is marked
     * available.
     */
    @Test fun failingUpdateCheckRaisesTheVpnHintUntilStartUpEnds() {
        // Play's check fails at once here (no Play Store), so the hint is raised before the state is delivered.
        AppHost.waitFor { Model.shared.router.messageControl.type == MessageType.VPN }
        rule.onNodeWithText(AppHost.localized("systemMessage_disableVPN")).assertExists()
        assertTrue(preferences.isVPNPresented)
        assertFalse(preferences.updateAvailable.value!!)
        // Start-up ends on the phone screen, and the hint goes with it.
        loggedOut()
        rule.onNodeWithText(AppHost.localized("systemMessage_disableVPN")).assertIsNotDisplayed()
        // The update action (About's and VersionUnsupportedScreen's button) checks again: its failure is a toast.
        Model.shared.updateAction!!.invoke()
        AppHost.waitFor { ShadowToast.getTextOfLatestToast()?.contains("Play Store") == true }
    }

    /**
     * Without networkUp start-up never proceeds, so the state stays UNKNOWN behind the no-internet
     * screen.
     */
    @Test fun offlineStartShowsNoInternetUntilTheNetworkComes() {
        // A condition that already holds returns after one 500 ms idle of the main looper: a way
        // to let pending work run.
        AppHost.waitFor { true }
        val title = "No internet connection"
        rule.onNodeWithText(title).assertIsDisplayed()
        // Try again with the network still down changes nothing.
        rule.onNodeWithText("Try again").performClick()
        AppHost.waitFor { true }
        rule.onNodeWithText(title).assertIsDisplayed()
        assertEquals(ModelState.UNKNOWN, Model.shared.state.value)
        loggedOut()
        rule.onNodeWithText(title).assertDoesNotExist()
        val manager = app.getSystemService(ConnectivityManager::class.java)!!
        // Losing the network after start-up brings the no-internet screen back.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(manager.activeNetwork!!) }
        AppHost.waitFor { true }
        rule.onNodeWithText(title).assertIsDisplayed()
    }

    /**
     * A code request that meets the service down opens ServiceUnavailableScreen; its support
     * button mails the log, and once the back end is up again the screen's own retry returns to
     * the phone screen.
     */
    @Test fun unavailableServiceSharesTheLogAndRetries() {
        loggedOut()
        AppHost.backend.serviceDown(true)
        rule.onNode(hasSetTextAction()).performTextInput("9990001205")
        rule.onNodeWithText(AppHost.localized("auth_sendButton")).performClick()
        AppHost.waitFor { Model.shared.router.topScreen is ServiceUnavailableScreen }
        rule.onNodeWithText(AppHost.localized("servicesUnavailable_title_v2")).assertIsDisplayed()
        // The share is started by the screen's button rather than by Model.shareAction directly.
        val (mail, log) = shared { rule.onNodeWithText("Write to support").performClick() }
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals(AppHost.localized("links_supportEmailAddress"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("App version: 1.5.7\n"))
        assertTrue(log, log.contains("SCREEN: SERVICE_UNAVAILABLE"))
        // A retry before the back end's interval (2 s) only shows the spinner; the screen's own timer retries after it.
        rule.onNodeWithText(AppHost.localized("servicesUnavailable_button")).performClick()
        AppHost.waitFor { true }
        assertTrue(Model.shared.router.topScreen is ServiceUnavailableScreen)
        // The process is resumed and the back end restored before the screen's own retry runs.
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        AppHost.backend.serviceDown(false)
        AppHost.waitFor { Model.shared.router.topScreen is AuthPhoneScreen }
        // The failed request let the code be asked for again at once.
        rule.onNode(hasSetTextAction()).performTextReplacement("9990001205")
        rule.onNodeWithText(AppHost.localized("auth_sendButton")).performClick()
        AppHost.waitFor { AppHost.backend.lastCode("79990001205") != null }
    }

    /**
     * An uncaught exception on a worker thread and a blocked main thread must both end up in the
     * shared log.
     */
    @Test fun crashAndAnrAreLogged() {
        loggedOut()
        // join() makes the thread's crash happen before the wait for the emergency flag starts.
        Thread { throw IllegalStateException("crash-probe") }.apply { start(); join() }
        AppHost.waitFor { preferences.emergency.value }
        // The log is written on the io threads: the share may read it before the crash entry lands.
        var crash = ""
        // Each try shares the log again; the last read is kept for the asserts below.
        AppHost.waitFor { crash = shared().second; crash.contains("ERROR: CRASH") }
        assertTrue(crash, crash.contains("ERROR: CRASH\ncrash-probe\njava.lang.IllegalStateException: crash-probe\n"))
        // The trace is the exception's own: it names the line that threw.
        assertTrue(crash, crash.contains("(AppWideTest.kt:"))
        // The main thread (this test's) stops answering for over 5 s: the watchdog reports it.
        val dao = LogsDatabase.getInstance(app).dao()
        val end = System.currentTimeMillis() + 20_000
        while (dao.getLogs(20).subscribeOn(Schedulers.io()).blockingGet().none { it.json.contains("\"ANR\"") }) {
            check(System.currentTimeMillis() < end) { "no ANR logged" }
            Thread.sleep(200)
        }
        assertTrue(shared().second.contains("ERROR: ANR"))
    }

    /**
     * The refusal is switched on before the network comes up, so the very first start-up load
     * meets it.
     */
    @Test fun unsupportedVersionShowsTheUpdateScreen() {
        AppHost.backend.unsupportedVersion(true)
        AppHost.networkUp()
        // rule.await also advances Compose's clock, so the update screen is composed and its texts
        // can be found.
        rule.await { Model.shared.router.topScreen is VersionUnsupportedScreen }
        rule.onNodeWithText("Update the app").assertIsDisplayed()
        // The update button runs Play's check, which fails here with its toast.
        rule.onNodeWithText(AppHost.localized("unsupportedAppVersion_button")).performClick()
        rule.await { ShadowToast.getTextOfLatestToast()?.contains("Play Store") == true }
        // The failed start-up load leaves the state ApiErrorHandler set.
        assertEquals(ModelState.UNSUPPORTED_VERSION, Model.shared.state.value)
        assertTrue(Model.shared.router.topScreen is VersionUnsupportedScreen)
    }

    /**
     * A signed-in user's periodic refresh meets the service down, and the unavailable screen's
     * retry then meets a back end that refuses the version; the app must end on the update screen
     * with UNSUPPORTED_VERSION.
     */
    @Test fun signedInUserMeetsTheUnsupportedVersionWhenTheAppStartsUpAgain() {
        rule.signIn("9991200003")
        // The routine's refresh (its intervals on a test clock) meets the service down.
        val clock = TestScheduler()
        // Schedulers.computation() consults this handler at each call, so pausing and resuming
        // afterwards makes the routine's intervals run on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        AppHost.backend.serviceDown(true)
        // 300 s on the test clock reaches the routine's refresh, which now fails.
        clock.advanceTimeBy(300, TimeUnit.SECONDS)
        rule.await { top is ServiceUnavailableScreen }
        // Its own retry starts up again (the user's load) against a back end that now refuses this version.
        AppHost.backend.serviceDown(false)
        AppHost.backend.unsupportedVersion(true)
        // A further 60 s on the clock reaches the screen's own retry.
        clock.advanceTimeBy(60, TimeUnit.SECONDS)
        rule.await { top is VersionUnsupportedScreen }
        // The load's error comes through its delay (on the clock) after ApiErrorHandler has set the state.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        // Pumps the looper and Compose once, so the delayed error is handled before the asserts.
        rule.await { true }
        assertEquals(ModelState.UNSUPPORTED_VERSION, Model.shared.state.value)
        assertTrue(top is VersionUnsupportedScreen)
    }

    /**
     * Read anew on each use, since the router's top screen changes as the tests move.
     */
    private val top get() = Model.shared.router.topScreen
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()

    /** Taps the overall page's face for [stars] (the five icons beside its header). */
    private fun rate(stars: Int) =
        rule.onAllNodes(hasClickAction() and hasParent(hasAnyChild(hasText("How was your refueling?"))), useUnmergedTree = true)[stars - 1]
            .performClick()

    /** Moves each slider on the page to [position] (0..1), as a drag does. */
    private fun slide(position: Float) {
        // Every node offering SetProgress is a slider; the list is fetched once and each is driven
        // through the action's own setter with the same value.
        val sliders = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        sliders.fetchSemanticsNodes().indices.forEach { k -> sliders[k].performSemanticsAction(SemanticsActions.SetProgress) { it(position) } }
    }

    /** Leaves the app and comes back to it: TurboActivity.onResume checks for a survey. */
    private fun reopen() {
        // Moving to CREATED stops the activity; RESUMED then runs its onStart and onResume again,
        // as coming back to the app does.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    /** On a phone-sized screen: the survey's pages don't fit Robolectric's default 320x470 dp one. */
    @Config(qualifiers = "w392dp-h850dp")
    @Test fun surveyAnswersReachTheBackEnd() {
        // The full flow resumes the process and waits for the map's stations, so reopen() comes
        // back to the map.
        val user = rule.signIn("9991200001")
        // The survey comes for the user while the app is away; back on the map, the activity offers it.
        AppHost.backend.surveys(true)
        reopen()
        rule.await { top is FeedbackOverallScreen }
        rate(4)
        rule.onNode(hasSetTextAction()).performTextInput("Quick")
        tap("I'll answer a few more questions")
        tap("Send")
        rule.await { top is FeedbackQuestionsScreenB1 }
        slide(1f)
        tap("Continue")
        rule.await { top is FeedbackQuestionsScreenB2 }
        slide(0.25f)
        tap("Continue")
        rule.await { top is FeedbackNPSScreen }
        slide(1f)
        tap("Finish")
        rule.await { top is FeedbackThanksScreen }
        // The expected map pairs a slider at 1 with 5 on the question pages and 10 on the NPS
        // page, and a slider at 0.25 with 2.
        val answers = mapOf("feedback_q_speed" to 5.0, "feedback_q_app" to 5.0, "feedback_q_staff" to 2.0, "feedback_q_cleanliness" to 2.0, "npc" to 10.0)
        assertEquals(mapOf("overallRating" to 4.0, "feedback" to "Quick", "answer" to answers), AppHost.backend.feedbackOf(user))
        tap("Back to the map")
        rule.await { top is TabBarScreen }
        // Answered once, it is not offered again.
        reopen()
        // A negative feedback id after the activity's check shows that nothing is left to offer.
        rule.await { preferences.feedback.id < 0 }
        assertTrue(top is TabBarScreen)
    }

    @Config(qualifiers = "w392dp-h850dp")
    @Test fun mapOffersTheSurveyAtSignInAndWithoutConsentSendsTheRatingOnly() {
        AppHost.backend.surveys(true)
        signIn("9991200002")
        // The private signIn leaves the process un-resumed, so the test resumes it here.
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // The activity's own check ran while logged out: it is the map's first station check that offers it.
        rule.await { top is FeedbackOverallScreen }
        rate(2)
        tap("Send")
        rule.await { top is FeedbackThanksScreen }
        assertEquals(mapOf("overallRating" to 2.0, "feedback" to ""), AppHost.backend.feedbackOf(AppHost.backend.userIdOf("79991200002")!!))
        tap("Back to the map")
        rule.await { top is TabBarScreen }
    }

    /**
     * The back end's texts win over bundled ones and are cached; a key it doesn't send falls back
     * to the app's string resource, and an unknown key comes back as the key itself.
     */
    @Test fun backEndTextsReplaceBundledOnes() {
        loggedOut()
        val localization = Model.shared.localizationService
        assertEquals("Wrong code", localization.localizeTextKey("auth_codeErrorText"))
        assertEquals("Wrong code", preferences.cacheForTextLocalizations.value.map["auth_codeErrorText"])
        assertEquals("AI-95", localization.localizeFuelKey("ai-95"))
        assertEquals(app.getString(R.string.servicesUnavailable_button), localization.localizeTextKey("servicesUnavailable_button"))
        assertEquals("no_such_key", localization.localizeTextKey("no_such_key"))
    }

    /**
     * The analytics profile moves from anonymous to the user's back-end id at sign-in, and the
     * refresh routine refills the caches only while the process is in the foreground.
     */
    @Test fun routineRefreshesInTheForegroundAndAnalyticsFollowTheUser() {
        // Before any sign-in only the first-start event has been reported.
        assertEquals(listOf("firstStart"), YandexMetrica.events.map { it.first })
        assertEquals("anonymous", YandexMetrica.userProfileId)
        signIn("9990001206")
        assertEquals(AppHost.backend.userIdOf("79990001206"), YandexMetrica.userProfileId)
        assertTrue(YandexMetrica.events.any { it.first == "registration" })
        assertEquals(false, YandexMetrica.userProfile["magnit"])
        // The routine's intervals run on a test clock: the app comes to the foreground while it is installed.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // Removed right after ON_RESUME so that only the intervals created then use the test clock
        // and other Rx work keeps real schedulers.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        assertTrue(Model.shared.isForeground)
        // Both caches are emptied so the refresh can be seen refilling them.
        preferences.cacheForTextLocalizations.value = PreferencesMap()
        preferences.cacheForStations.value = GasStationSearches()
        clock.advanceTimeBy(300, TimeUnit.SECONDS)
        AppHost.waitFor {
            preferences.cacheForTextLocalizations.value.map.isNotEmpty() && preferences.cacheForStations.value.gasStations.isNotEmpty()
        }
        processLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        preferences.cacheForTextLocalizations.value = PreferencesMap()
        // Paused, the same 300 s no longer refreshes, so the emptied cache stays empty.
        clock.advanceTimeBy(300, TimeUnit.SECONDS)
        AppHost.waitFor { true }
        assertTrue(preferences.cacheForTextLocalizations.value.map.isEmpty())
        var log = ""
        // The log is shared again until the session's stop entry has been written.
        AppHost.waitFor { log = shared().second; log.contains("SESSION: stopped") }
        assertTrue(log, log.contains("SESSION: started") && log.contains("SCREEN: REFUEL"))
    }
}

