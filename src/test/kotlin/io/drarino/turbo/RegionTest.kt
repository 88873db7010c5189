package io.drarino.turbo

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.authPhone.AuthPhoneScreen
import io.drarino.common.compose.screens.tabbar.TabBarScreen
import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class RegionTest {
    companion object {
        @BeforeClass @JvmStatic fun host() { AppHost.backend }
    }

    @get:Rule val rule = turboActivityRule()

    /**
     * Set to true by firstSignInAnswering; it is cleared here so that users created later in the
     * run get a location again.
     */
    @After fun restore() = AppHost.backend.newUsersWithoutLocation(false)

    /**
     * Both permissions are expected in one request and are granted together; they are compared as
     * sets, so their order does not matter.
     */
    private val geo = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    private fun isRoot(tag: ScreenTag) = Model.shared.router.rootScreen?.tag == tag
    private fun tabChildren() = (Model.shared.router.topScreen as? TabBarScreen)?.selectedTab?.childList
    private fun locationId() = Model.shared.preferences.userSettings.value.preferences?.locationId

    private fun await(condition: () -> Boolean) = AppHost.waitFor(condition = condition)

    /** Signs in through the app's AuthService, as the phone and code screens do. */
    private fun signIn(phone: String) {
        // The network is brought up first, so the phone screen can appear and the code request can
        // reach the back end.
        AppHost.networkUp()
        await { Model.shared.router.topScreen is AuthPhoneScreen }
        Model.shared.authService.requestProtectedCode("phone:+7$phone")
        // The code is issued asynchronously, so it is polled until the back end has one for this
        // number (country code without the plus).
        await { AppHost.backend.lastCode("7$phone") != null }
        // Nothing happens until the validation call is subscribed; its outcome is observed only
        // through the model state below.
        Model.shared.authService.validateProtectedCode(AppHost.backend.lastCode("7$phone")!!).subscribe()
        await { Model.shared.state.value == ModelState.LOGGED_IN }
    }

    /** First sign-in of a user without a region: RegionDetectScreen asks for location; the user answers [grant]. */
    private fun firstSignInAnswering(phone: String, grant: Boolean) {
        AppHost.backend.newUsersWithoutLocation(true)
        signIn(phone)
        await { isRoot(ScreenTag.REGION_DETECT) }
        // Under Robolectric no system dialog appears, so the test takes the pending request from
        // the shadow activity and answers it below with that request's code.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(geo.toSet(), request.requestedPermissions.toSet())
        // Granted before the result is delivered, so any permission check made in the callback
        // already sees the permission as held.
        if (grant) shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(*geo)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // One result per requested permission, so two.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
        await { isRoot(ScreenTag.TABBAR) }
        // The same region comes out whether location was allowed or refused.
        assertEquals("msk_mo", locationId())
    }

    @Test fun firstSignInDetectsRegionWhenLocationIsAllowed() = firstSignInAnswering("9992000001", grant = true)

    @Test fun firstSignInStillGetsARegionWhenLocationIsRefused() = firstSignInAnswering("9992000002", grant = false)

    @Test fun regionPickedInProfileIsSavedAndShown() {
        signIn("9992000003")
        rule.closeCoffeeOnboarding()
        rule.onNodeWithText(AppHost.localized("tabbar_profileTab_title")).performClick()
        await { true }
        rule.onNodeWithText(AppHost.localized("profile_items_regions")).performClick()
        await { tabChildren()?.isNotEmpty() == true }
        rule.onNodeWithText("Saint Petersburg and Leningrad Region").performClick()
        rule.onNodeWithText(AppHost.localized("regions_change_select")).performClick()
        await { locationId() == "spb_lo" }
        // Back closes the regions list; an empty child list then means the profile tab shows its
        // own content again.
        rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        await { tabChildren()?.isEmpty() == true }
        // The profile list is scrolled until the region's row is composed, because a row off
        // screen would not be found.
        rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText("Saint Petersburg and Leningrad Region"))
        rule.onAllNodes(hasText("Saint Petersburg and Leningrad Region")).onFirst().assertExists()
    }
}
