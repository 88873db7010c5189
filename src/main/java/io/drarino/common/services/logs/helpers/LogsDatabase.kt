/*
 * Gives one shared Room database per process for the logs table, built on first request from a
 * Context and exposing LogsDao.
 */
package io.drarino.common.services.logs.helpers

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

private const val DATABASE_NAME = "logs.db"

@Database(entities = [LogsEntity::class], version = 1, exportSchema = false)
abstract class LogsDatabase : RoomDatabase() {
    abstract fun dao(): LogsDao

    companion object {
        @Volatile
        private var instance: LogsDatabase? = null

        /**
         * The volatile read skips the lock once the database is built. The second check inside the
         * lock stops two racing threads from each building a database.
         */
        fun getInstance(context: Context): LogsDatabase = instance ?: synchronized(this) {
            instance ?: buildDatabase(context).also { instance = it }
        }

        /**
         * When the schema version changes without a migration, Room drops and recreates the
         * tables, so stored log rows are lost.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context, LogsDatabase::class.java, DATABASE_NAME)
                .fallbackToDestructiveMigration()
                .build()
    }
}
