package io.drarino.common.services.logs.helpers

import java.util.concurrent.atomic.AtomicLong

// Counter used as the default insert index of new log entries
internal object LDB {
    /**
     * Starts at 0 in each process; getAndIncrement hands out each value once.
     */
    var insertIndex = AtomicLong()
}
