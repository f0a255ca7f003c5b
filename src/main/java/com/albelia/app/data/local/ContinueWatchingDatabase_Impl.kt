package com.albelia.app.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.cache.ContinueWatchingDao
import app.data.cache.ContinueWatchingDaoImpl

/** Written by hand in the style Room generates for [ContinueWatchingDatabase] (no annotation processing here). */
class ContinueWatchingDatabase_Impl : ContinueWatchingDatabase() {
    private val dao: ContinueWatchingDao by lazy { ContinueWatchingDaoImpl(this) }

    override fun continueWatchingDao(): ContinueWatchingDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `continue_watching` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `subjectType` INTEGER NOT NULL, `lastSeason` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastEpisodeTitle` TEXT, `lastPositionMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `lastResolution` INTEGER NOT NULL, `totalEpisodes` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `continue_watching`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, "3c1f5a0e8b7d42c6a9e0d1b2c3f4a5e6", "3c1f5a0e8b7d42c6a9e0d1b2c3f4a5e6")
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(callback).build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "continue_watching")

    override fun clearAllTables() = clearTables("continue_watching")
}
