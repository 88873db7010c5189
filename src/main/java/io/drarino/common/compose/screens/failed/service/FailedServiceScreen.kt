package io.drarino.common.compose.screens.failed.service

import io.drarino.common.compose.interfaces.screen.ScreenTag
import io.drarino.common.compose.screens.failed.acquiring.FailedAcquiringScreen
import io.drarino.turbo.R

/**
 * The screen shown when the back end fails an operation for a reason other than the bank: the
 * FailedAcquiringScreen popup with the service texts and icon. [errorDescription] is the localized
 * text of [errorCode], when there is one; onClose runs last, after the router has gone back.
 */
class FailedServiceScreen(
    errorCode: String,
    errorDescription: String?,
    onClose: (() -> Unit)? = null
) : FailedAcquiringScreen(
    errorCode,
    errorDescription,
    ScreenTag.FAILED_PRODUCTS,
    "failed_service_title",
    "failed_service_error",
    "failed_service_button",
    R.drawable.ic_failed_service,
    onClose
)
