/*
 * Extension properties read identity values from UserIdentities by identityType, using the first
 * match and returning an empty string when the embedded list is null or nothing matches.
 * phoneFormatted keeps only the digits of phone, formats them for region "RU" with
 * PhoneNumberUtils and prefixes "+ ".
 */
@file:JvmName("UserIdentities_ExtKt")

package io.drarino.common.network.entities

import android.telephony.PhoneNumberUtils

val UserIdentities.email: String
    get() {
        val identities = embedded?.identities ?: emptyList()
        return identities.firstOrNull { it.identityType == "email" }?.identityValue ?: ""
    }

val UserIdentities.phone: String
    get() {
        val identities = embedded?.identities ?: emptyList()
        return identities.firstOrNull { it.identityType == "phone" }?.identityValue ?: ""
    }

val UserIdentities.phoneFormatted: String
    get() {
        val phone = phone
        val numberString = phone.filter { it.isDigit() }
        if (numberString.isBlank())
            return ""
        // A null or blank formatting result also yields an empty string.
        val formatted = PhoneNumberUtils.formatNumber(numberString, "RU") ?: return ""
        if (formatted.isBlank())
            return ""
        return "+ $formatted"
    }

val UserIdentities.magnitCard: String
    get() {
        val identities = embedded?.identities ?: emptyList()
        return identities.firstOrNull { it.identityType == "magnit-card" }?.identityValue ?: ""
    }
