/*
 * isEmailValid requires non-empty text that fully matches Android's e-mail pattern, and isGas
 * matches "methane" or "propane" in any letter case.
 */
package io.drarino.common.compose.helpers

import android.text.TextUtils
import android.util.Patterns

fun String.isEmailValid(): Boolean =
    !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()

fun String.isGas(): Boolean {
    return this.equals("methane", ignoreCase = true) || this.equals(
        "propane",
        ignoreCase = true
    )
}
