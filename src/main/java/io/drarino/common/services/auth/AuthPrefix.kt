package io.drarino.common.services.auth

/**
 * Prefixes for auth identifiers; the phone prefix ends with a plus sign.
 */
enum class AuthPrefix(val string: String) {
    AUTH_PHONE_PREFIX("phone:+")
}
