/*
 * Pairs each of the three failure kinds with a fixed string identifier.
 */
package io.drarino.common.compose.screens.tabbar.refuel.session.sessionFailed

enum class SessionFailedReason(val string: String) {
    FAILED_HOLD("failedHold"),
    FAILED_SESSION("failedSession"),
    UNAVAILABLE_STATION("unavailableStation"),
}
