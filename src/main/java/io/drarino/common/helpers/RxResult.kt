/*
 * Pairs an optional result with an optional error; both default to null.
 */
package io.drarino.common.helpers

class RxResult<T>(val result: T? = null, val error: Throwable? = null)
