/*
 * Room access to the logs table, with each call returning an RxJava Single. Trimming takes two
 * calls: trimLogs finds a cut-off insertIndex, and deleteLogs removes the rows at or below it.
 */
package io.drarino.common.services.logs.helpers

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.rxjava3.core.Single

@Dao
interface LogsDao {

    /**
     * REPLACE means that inserting an entity whose insertIndex already exists overwrites that row.
     */
    @Insert(entity = LogsEntity::class, onConflict = OnConflictStrategy.REPLACE)
    fun addLog(log: LogsEntity): Single<Long>

    @Query("SELECT * FROM logs ORDER BY insertIndex DESC LIMIT :limit")
    fun getLogs(limit: Int): Single<List<LogsEntity>>

    /**
     * OFFSET skips the newest limit rows, so limit 100 yields the insertIndex of the 101st newest
     * row. Deleting at or below it keeps 100 rows, and with 100 rows or fewer no row is found.
     */
    @Query("SELECT insertIndex FROM logs ORDER BY insertIndex DESC LIMIT 1 OFFSET :limit")
    fun trimLogs(limit: Int): Single<Int>

    /**
     * Removes the rows at and below the cut-off insertIndex that trimLogs yields.
     */
    @Query("DELETE FROM logs WHERE insertIndex <= :insertIndex")
    fun deleteLogs(insertIndex: Int): Single<Int>
}
