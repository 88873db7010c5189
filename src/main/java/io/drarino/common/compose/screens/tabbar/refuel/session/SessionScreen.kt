/*
 * Shows a refuelling session screen whose content is chosen from the session status string held in
 * SessionModel. Filling, started and completed show positive content with an animated progress
 * value. Failed or cancelled show nothing, and a LaunchedEffect keyed on the status pops this
 * screen and pushes a failure screen. Any other status shows submitting content. Both cancel
 * actions set model.isCancelling before pushing the cancel screen, onPresent clears it, and
 * onDestroy stops the model and logs the end to match the begin log from onCreate.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.min
import io.drarino.common.compose.interfaces.screen.ScreenInterface
import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.common.compose.screens.failed.refueling.FailedRefuelingScreen
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel.SessionCancelModel
import io.drarino.common.compose.screens.tabbar.refuel.session.sessionCancel.SessionCancelScreen
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.drarino.common.network.entities.FuelingSessionStatus
import io.drarino.common.network.entities.TurboError

class SessionScreen(
    private val model: SessionModel,
) : ScreenInterface() {
    override val tag: ScreenTag = ScreenTag.SESSION
    override val statusBarDarkContentEnabled: Boolean = true
    override val params: Map<String, String>
        get() = linkedMapOf("fuelingId" to model.fuelingId)

    /**
     * A failed service allows closing whatever the status. Otherwise only FAILED or CANCELLED
     * allow it, and every other status value keeps the screen open.
     */
    override fun canBeClosed(): Boolean {
        if (model.serviceFailed) {
            return true
        }
        val statusValue = model.statusValue
        return statusValue == FuelingSessionStatus.FAILED.string ||
            statusValue == FuelingSessionStatus.CANCELLED.string
    }

    /**
     * Starts at 262.dp and is rewritten whenever BoxWithConstraints measures. Because it is
     * Compose state, each change recomposes the content that reads it.
     */
    private var headerHeight: Dp by mutableStateOf(262.dp)

    override val content: @Composable (() -> Unit) = {
        BoxWithConstraints(
            modifier = Modifier.fillMaxSize()
                .systemBarsPadding()
                .navigationBarsPadding(),
        ) {
            // Clamps the height left after 480.dp into the range 0 to 262 dp. For example,
            // maxHeight 600.dp gives 120.dp, 400.dp gives 0.dp and 800.dp gives 262.dp. The box
            // draws nothing and is used only for its constraints.
            headerHeight = min(max(maxHeight - 480.dp, 0.dp), 262.dp)
        }

        val animationSpec: AnimationSpec<Float> = when (model.statusValue) {
            // Completed fills over a fixed second, and started uses the model's duration. Any
            // other status uses a 1 ms tween, so the value jumps almost at once to the new target.
            FuelingSessionStatus.COMPLETED.string ->
                tween(
                    durationMillis = 1000,
                    easing = LinearEasing
                )
            FuelingSessionStatus.STARTED.string ->
                tween(
                    durationMillis = model.animationDurationMS,
                    easing = LinearEasing
                )
            else ->
                tween(
                    durationMillis = 1,
                )
        }
        val progressValue = animateFloatAsState(
            targetValue = model.waterTarget,
            animationSpec = animationSpec,
            label = "progressState"
        )

        val statusValue = model.statusValue
        if (statusValue == FuelingSessionStatus.FILLING.string ||
            statusValue == FuelingSessionStatus.STARTED.string ||
            statusValue == FuelingSessionStatus.COMPLETED.string
        ) {
            // Sets isCancelling before pushing the cancel screen so the model sees the cancel in
            // progress. onPresent clears the flag again.
            SessionPositiveContent(
                model = model,
                headerHeight = headerHeight,
                progressState = progressValue,
                onCancel = {
                    model.isCancelling = true
                    val model = SessionCancelModel.create()
                    val screen = SessionCancelScreen(model)
                    Model.shared.router.screenPush(screen)
                },
            )
        } else if (statusValue == FuelingSessionStatus.FAILED.string ||
            statusValue == FuelingSessionStatus.CANCELLED.string
        ) {
            // NAVIGATION IS DONE ON LaunchedEffect
        } else {
            SessionSubmittingContent(
                model = model,
                onCancel = {
                    model.isCancelling = true
                    val model = SessionCancelModel.create()
                    val screen = SessionCancelScreen(model)
                    Model.shared.router.screenPush(screen)
                },
            )
        }

        LaunchedEffect(model.statusValue) {
            // The effect restarts each time the status value changes, so this check runs once per
            // new status rather than on every recomposition.
            val status = model.statusValue
            if (status == FuelingSessionStatus.FAILED.string ||
                status == FuelingSessionStatus.CANCELLED.string
            ) {
                // Falls back to "failed" when the session, its extra or the code is null. The same
                // string fills both fields of TurboError.
                val errorCode = model.fuelingSession?.extra?.errorCode ?: "failed"
                val turboException = TurboException(666, TurboError(errorCode,errorCode))

                // POP CURRENT SCREEN
                Model.shared.router.screenPop()

                // Relies on TurboException's own classification of the code. A bank error leads to
                // the acquiring screen, and every other code leads to the refuelling failure
                // screen.
                if (turboException.isBankError) {
                    // FAILED ACQUIRING PREPARATIONS
                    val failedAcquiringScreen =
                        FailedAcquiringScreen(errorCode, turboException.apiErrorDescription) {
                            // Delegates to the model's optional callback. If that callback is
                            // null, the action does nothing.
                            model.onAcquiringFailed?.invoke()
                        }
                    // SHOW FAILED ACQUIRING
                    Model.shared.router.screenPush(failedAcquiringScreen)
                } else {
                    // FAILED REFUELING PREPARATIONS
                    val failedRefuelingScreen =
                        FailedRefuelingScreen(errorCode) {
                            // Leaving the refuelling failure screen unwinds the whole stack back
                            // to the root screen.
                            Model.shared.router.screenPopToRoot()
                        }
                    // SHOW FAILED REFUELING
                    Model.shared.router.screenPush(failedRefuelingScreen)
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        Model.shared.logsService.trackImportant(
            message = "REFUELING - BEGIN"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the model's work when the screen is destroyed, so nothing keeps updating a session
        // that is no longer shown.
        model.stopAll()
        Model.shared.logsService.trackImportant(
            message = "REFUELING - END"
        )
    }

    override fun onPresent() {
        super.onPresent()
        // Clears the flag set by either cancel action each time this screen is presented.
        model.isCancelling = false
    }

}
