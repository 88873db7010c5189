package io.drarino.common.compose.common

/**
 * Kind of a MessageControl message. COMMON messages sit at the bottom, the others at the top.
 *
 * @property delaySec seconds after which the message hides itself; null keeps it until hidden.
 */
enum class MessageType(val delaySec: Int?) {
    COMMON(5),
    UPDATE(null),
    VPN(null)
}
