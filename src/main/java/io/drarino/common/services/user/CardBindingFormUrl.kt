/*
 * Maps a card binding result to its form URL, turning a stream of binding results into URL
 * strings.
 */
package io.drarino.common.services.user

import io.drarino.common.network.entities.UserCardBindingResult
import io.reactivex.rxjava3.functions.Function

/**
 * Retrieve form URL from binding result.
 */
internal object CardBindingFormUrl : Function<UserCardBindingResult, String> {
    override fun apply(it: UserCardBindingResult) = it.formUrl
}
