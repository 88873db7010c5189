/*
 * Defines the Room row for one log entry, keyed and ordered by insertIndex, with timestamps, a
 * type code and a JSON text body.
 */
package io.drarino.common.services.logs.helpers

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

private const val TABLE_NAME = "logs"

/**
 * Default values are evaluated on each construction. An entity built without insertIndex takes the
 * next value of the in-memory LDB counter, which starts at 0.
 */
@Entity(tableName = TABLE_NAME, indices = [Index(value = ["insertIndex"], unique = true)])
data class LogsEntity(
    val ts: Long = Date().time,
    val json: String = "",
    val type: Int = LogsType.UNDEFINED.value,
    val insertDate: Long = Date().time,
    @PrimaryKey val insertIndex: Long = LDB.insertIndex.getAndIncrement()
) {

    companion object {
        const val TableName = "logs"
    }
}
