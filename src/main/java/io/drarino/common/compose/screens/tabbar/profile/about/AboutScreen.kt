/*
 * Builds the about-app screen as a ScreenInterface whose content wraps AboutScreenContent in a
 * white navigation frame with a back action. Localized strings and the list of AboutItemModel rows
 * are created once, when the object is constructed; only the version row reads live state.
 * onCreate subscribes to the update-available preference and copies each emitted flag into Compose
 * state, so the version row shows or hides its update button on recomposition. The subscription is
 * kept in disposeBag alongside the screen's other disposables.
 */
package io.drarino.common.compose.screens.tabbar.profile.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.drarino.common.compose.common.clickModified
import io.drarino.common.compose.constants.ConstantsColors
import io.drarino.common.compose.interfaces.navigation.NavigationWhiteContent
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.model.Model

class AboutScreen : ScreenInterface() {
    override val tag = ScreenTag.ABOUT_APP

    override val statusBarDarkContentEnabled = true

    /**
     * Looked up once at construction; recomposition reuses this string rather than resolving the
     * key again.
     */
    private val title = Model.shared.localizationService
        .localizeTextKey("profile_items_aboutApp")

    val writeToUs = Model.shared.localizationService
        .localizeTextKey("profile_aboutApp_writeToUs")

    /**
     * The URL comes from a localization key rather than a constant, and is public so
     * OpenWriteToUsLink can read it.
     */
    val writeToUsLink = Model.shared.localizationService
        .localizeTextKey("links_writeToUs")

    private val updateText = Model.shared.localizationService
        .localizeTextKey("profile_aboutApp_update")

    /**
     * Snapshot state, so assignments from the subscription trigger recomposition; it starts false,
     * so no button appears until the preference emits true.
     */
    private var isUpdateAvailable by mutableStateOf(false)

    /**
     * The list itself never changes after construction; only the first row's content lambda reads
     * isUpdateAvailable, at each composition.
     */
    val models = listOf(
        AboutItemModel(
            title = Model.shared.localizationService
                .localizeTextKey("profile_aboutApp_version"),
            value = "1.5.7",
            // Update button shown next to the version while an update is available
            content = {
                if (isUpdateAvailable) {
                    // A 15dp corner radius on a 30dp-high box equals half the height, so both ends
                    // are fully rounded.
                    Box(
                        modifier = Modifier
                            .height(30.dp)
                            .background(
                                color = ConstantsColors.LIFTED_BLUE,
                                shape = RoundedCornerShape(15.dp)
                            )
                            .clickModified(onClick = UpdateClickAction)
                    ) {
                        // A single line keeps a long localized label from wrapping inside the
                        // fixed 30dp height.
                        Text(
                            modifier = Modifier
                                .align(Alignment.Center)
                                .padding(horizontal = 10.dp),
                            text = updateText,
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                            maxLines = 1
                        )
                    }
                }
            }
        ),
        AboutItemModel(
            title = Model.shared.localizationService
                .localizeTextKey("profile_aboutApp_rightsReserved"),
            value = Model.shared.localizationService
                .localizeTextKey("profile_aboutApp_company")
        ),
        AboutItemModel(
            value = Model.shared.localizationService
                .localizeTextKey("profile_aboutApp_privacyPolicy"),
            valueColor = ConstantsColors.LIFTED_BLUE,
            valueAction = PrivacyPolicyAction
        ),
        AboutItemModel(
            value = Model.shared.localizationService
                .localizeTextKey("profile_aboutApp_teamsUse"),
            valueColor = ConstantsColors.LIFTED_BLUE,
            valueAction = TermsOfUseAction
        )
    )

    /**
     * Passes the screen itself, giving AboutScreenContent access to models and the public
     * write-to-us fields.
     */
    override val content: @Composable () -> Unit = {
        NavigationWhiteContent(
            title = title,
            onBack = NavigationBackAction,
            content = { AboutScreenContent(this) }
        )
    }

    override fun onCreate() {
        super.onCreate()

        // Each emission overwrites the flag, so the latest value wins.
        disposeBag.add(Model.shared.preferences.updateAvailable.subscribe { flag ->
            isUpdateAvailable = flag
        })
    }
}
