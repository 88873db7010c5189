package io.drarino.common.services.user

import io.drarino.common.model.Model
import io.drarino.common.model.ModelState
import io.drarino.common.services.logs.helpers.LogsErrorType
import io.reactivex.rxjava3.functions.Consumer

/**
 * Log error that happened while loading initials for the application.
 */
internal object LogLoggedInError : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        // Falls back to toString when there is no localized message, so a log entry is always
        // sent.
        Model.shared.logsService.trackError(LogsErrorType.API, listOf(error.localizedMessage ?: error.toString()))
        // Any other failure switches the whole model to the unavailable-service state; an unsupported
        // app version keeps the state ApiErrorHandler set for it.
        if (Model.shared.state.value != ModelState.UNSUPPORTED_VERSION) Model.shared.state.value = ModelState.UNAVAILABLE_SERVICE
    }
}
