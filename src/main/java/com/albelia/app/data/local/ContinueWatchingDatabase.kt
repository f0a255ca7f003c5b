/*
 * Declares the Room database behind continue-watching: one entity table at schema version 2,
 * reached through its DAO.
 */
package com.albelia.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.cache.ContinueWatchingDao
import app.data.cache.ContinueWatchingEntry

@Database(entities = [ContinueWatchingEntry::class], version = 2, exportSchema = false)
abstract class ContinueWatchingDatabase : RoomDatabase() {
    abstract fun continueWatchingDao(): ContinueWatchingDao
}
