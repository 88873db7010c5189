/*
 * Turns a failed email change into a localized message wrapped in OptionalError. A TurboException
 * with status 409 yields the conflict text. Any other status, and any other kind of throwable,
 * yields the invalid-email text.
 */
package io.drarino.common.services.user

import io.drarino.common.helpers.OptionalError
import io.drarino.common.helpers.TurboException
import io.drarino.common.model.Model
import io.reactivex.rxjava3.functions.Function

internal object SetEmailErrorMapper : Function<Throwable, OptionalError> {

    override fun apply(throwable: Throwable): OptionalError {
        if (throwable is TurboException && throwable.statusCode == 409) {
            val err = Model.shared.localizationService.localizeTextKey("profile_email_confilct")

            return OptionalError(err)
        }

        val err = Model.shared.localizationService.localizeTextKey("errors_validation_emailInvalid")

        return OptionalError(err)
    }
}
