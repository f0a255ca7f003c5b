/*
 * An abstract Room database that exposes only the status-cache DAO; the concrete database supplies
 * it.
 */
package com.albelia.app.data.local

import androidx.room.RoomDatabase
import cache.StatusCacheDao

/** The status saver's cache (`status_cache_db`, one table `status_cache`); Room builds [StatusDatabase_Impl]. */
abstract class StatusDatabase : RoomDatabase() {
    abstract fun statusCacheDao(): StatusCacheDao
}
