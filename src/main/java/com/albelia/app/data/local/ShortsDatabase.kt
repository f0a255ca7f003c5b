/*
 * Declares the Room database for saved shorts: one entity table at schema version 1, reached
 * through SavedShortsDao.
 */
package com.albelia.app.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.cache.Album
import app.data.cache.SavedShortsDao

@Database(entities = [Album::class], version = 1, exportSchema = false)
abstract class ShortsDatabase : RoomDatabase() {
    abstract fun savedShortsDao(): SavedShortsDao
}
