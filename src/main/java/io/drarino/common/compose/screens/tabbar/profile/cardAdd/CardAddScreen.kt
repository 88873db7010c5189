/*
 * Shows an in-app web form for binding a payment card, first showing an email-entry screen if the
 * user has no email. onCreate picks the acquiring system, builds the success and failure return
 * URLs and the header, then watches the user identities; each distinct emission with a non-blank
 * email requests a binding form URL, which the content hands to the web view. The ViewClient
 * reports every finished page, and a page whose URL contains the success URL starts a delayed
 * refetch of card bindings. The refetch then closes the screen and either opens agreement
 * acceptance or invokes onSuccess. isProcessing, errorMessage and fromUrl are Compose state
 * written by these callbacks and read by the content, and every subscription goes into disposeBag.
 */
package io.drarino.common.compose.screens.tabbar.profile.cardAdd

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.yandex.metrica.YandexMetrica
import io.drarino.common.compose.interfaces.screen.ScreenContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.tabbar.profile.agreementAcceptance.AgreementAcceptanceScreen
import io.drarino.common.compose.screens.tabbar.profile.emailUpdate.EmailUpdateScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.email
import io.drarino.common.network.entities.isCorporateCard
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * onSuccess is handed to AgreementAcceptanceScreen in the corporate-card case instead of being
 * invoked here.
 */
class CardAddScreen(val onSuccess: (() -> Unit)? = null) : ScreenInterface() {
    override val tag = ScreenTag.CARD_ADD

    private var header by mutableStateOf(String())
    private var closeResId by mutableIntStateOf(Model.shared.resources.getDrawableResId("ic_close_grey"))
    private var secureResId by mutableIntStateOf(Model.shared.resources.getDrawableResId("ic_secure"))
    /**
     * Starts true so the form is busy until the binding request or the success handler settles it.
     */
    private var isProcessing by mutableStateOf(true)
    private var errorMessage by mutableStateOf(String())
    private var paymentSystem by mutableStateOf(String())

    private var successUrl by mutableStateOf(String())
    private var failedUrl by mutableStateOf(String())
    /**
     * Holds the form URL from requestCardBinding and stays empty until that call succeeds.
     */
    private var fromUrl by mutableStateOf(String())

    /**
     * Seeded from the current identities; the subscription in onCreate keeps it in step.
     */
    private var isEmailRequired by mutableStateOf(Model.shared.preferences.userIdentities.value.email.isBlank())

    override val content: @Composable () -> Unit = {
        if (isEmailRequired) {
            ScreenContent(EmailUpdateScreen())
        } else {
            // Keyed on Unit, so onPresent runs once each time this branch enters composition,
            // which happens only once an email is present.
            LaunchedEffect(Unit) {
                super.onPresent()
            }

            CardAddContent(header, closeResId, secureResId, isProcessing, errorMessage, fromUrl, webViewClient)
        }
    }

    override fun onCreate() {
        super.onCreate()

        val localizationService = Model.shared.localizationService

        // The user's primary system wins; the default is used when settings or their preferences
        // are null.
        val paymentSystem = Model.shared.preferences.userSettings.value.preferences?.primaryAcquiringSystem ?: Model.shared.preferences.defaultAcquiringSystem

        this.paymentSystem = paymentSystem

        // The localized text is a format pattern filled with the system name, e.g. "%s/ok" with
        // "alfabank" gives "alfabank/ok", which is then prefixed with the API base.
        val successUrl = String.format(localizationService.localizeTextKey("payment_success_url"), paymentSystem)
        this.successUrl = "https://api.payments.example/$successUrl"

        val failedUrl = String.format(localizationService.localizeTextKey("payment_fail_url"), paymentSystem)
        this.failedUrl = "https://api.payments.example/$failedUrl"

        val headerKey = "acquiring_headerUrl_$paymentSystem"

        var header = localizationService.localizeTextKey(headerKey)

        // Getting the key itself back means no translation exists; only then does the when run,
        // and unlisted systems end with an empty header.
        if (header == headerKey) {
            header = when (paymentSystem) {
                "sberbank" -> localizationService.localizeTextKey("acquiring_headerUrl_sberbank")
                "gazprombank" -> localizationService.localizeTextKey("acquiring_headerUrl_gazprombank")
                "alfabank" -> localizationService.localizeTextKey("acquiring_headerUrl_alfabank")
                else -> ""
            }
        }
        this.header = header


        disposeBag.add(
            Model.shared.preferences.userIdentities.observable.distinctUntilChanged().subscribe {
                isEmailRequired = it.email.isBlank()

                if (!isEmailRequired) {
                    requestFromURL()
                }
            }
        )
    }

    private var webViewClient = ViewClient().apply {
        onPageFinished = {
            if (it?.contains(this@CardAddScreen.successUrl, true) == true) {
                this@CardAddScreen.isProcessing = true

                this@CardAddScreen.disposeBag.add(
                    Observable.timer(3, TimeUnit.SECONDS).flatMap {
                        Model.shared.userService.getUserCardBindings()
                    }.subscribe({
                        YandexMetrica.reportEvent("cardAdded")

                        // Null cardBindings count as empty, giving false.
                        val isCorporateCard = (it.cardBindings ?: emptyList()).any { it.isCorporateCard }

                        val areAcceptancesContainCorporate = Model.shared.preferences.userAcceptances.value.acceptances.any { it.agreementType == "corporate-bank-cards" }

                        // Pops first so the acceptance screen takes this screen's place rather
                        // than stacking on it.
                        Model.shared.router.screenPop()

                        if (isCorporateCard && !areAcceptancesContainCorporate) {
                            Model.shared.router.screenPush(AgreementAcceptanceScreen(this@CardAddScreen.onSuccess))
                        } else {
                            this@CardAddScreen.onSuccess?.invoke()
                        }
                    }, {
                        this@CardAddScreen.errorMessage = it.localizedMessage ?: Model.shared.localizationService.localizeTextKey("errors_serverError_unknown")
                        this@CardAddScreen.isProcessing = false
                    })
                )
            }
        }
    }

    private fun requestFromURL() {
        disposeBag.add(
            Model.shared.userService.requestCardBinding(
                paymentSystem, successUrl, failedUrl
            ).subscribe({ formUrl ->
                this.errorMessage = String()
                this.isProcessing = false

                this.fromUrl = formUrl
            }, {
                val service = Model.shared.localizationService

                var message: String? = null

                // Order of precedence: the translation of apiErrorKey, or the raw error message if
                // that key has no translation; other errors keep localizedMessage or the generic
                // unknown-error text.
                val defaultDescription = it.localizedMessage ?: service.localizeTextKey("errors_serverError_unknown")
                message = defaultDescription

                if (it is TurboException) {
                    val apiErrorKey = it.apiErrorKey

                    val apiErrorDescription = service.localizeTextKey(apiErrorKey)
                    message = apiErrorDescription

                    if (message == apiErrorKey) {
                        message = it.error.message
                    }
                }

                // Bank errors open a dedicated failure screen and leave errorMessage untouched;
                // isProcessing is cleared either way.
                if (it is TurboException && it.isBankError) {
                    Model.shared.router.screenPush(FailedAcquiringScreen(it.error.error, it.apiErrorDescription))
                } else {
                    this.errorMessage = message
                }

                this.isProcessing = false
            })
        )
    }

    /**
     * Turns the WebViewClient callback into a settable lambda; super runs first so default
     * handling still happens.
     */
    private class ViewClient: WebViewClient() {
        var onPageFinished: ((url: String?) -> Unit)? = null

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            onPageFinished?.invoke(url)
        }
    }
}
