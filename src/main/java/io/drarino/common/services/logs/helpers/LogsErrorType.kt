/*
 * Error categories, each with an integer code that rises in steps of ten from UNDEFINED at 0.
 */
package io.drarino.common.services.logs.helpers

enum class LogsErrorType(val value: Int) {
    UNDEFINED(0),
    CRASH(10),
    ANR(20),
    API(30),
}
