/*
 * Log entry kinds with integer codes; LogsEntity stores one as its type, with UNDEFINED as the
 * default.
 */
package io.drarino.common.services.logs.helpers

enum class LogsType(val value: Int) {
    UNDEFINED(0),
    LAUNCH(10),
    SESSION(20),
    SCREEN(30),
    POPUP(40),
    UPDATE(50),
    ERROR(60),
    IMPORTANT(70),
    LOGS(80)
}
