package io.drarino.common.compose.helpers

// Walks down the cause chain, at most `level` steps
fun Throwable.trigger(level: Int = 10): Throwable =
    if (this.cause == null || level < 0) this else this.cause!!.trigger(level - 1)
