package com.albelia.app.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.cache.SavedShortsDao
import app.data.cache.AlbumDao

/** Written by hand in the style Room generates for [ShortsDatabase] (no annotation processing here). */
class ShortsDatabase_Impl : ShortsDatabase() {
    private val dao: SavedShortsDao by lazy { AlbumDao(this) }

    override fun savedShortsDao(): SavedShortsDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `saved_shorts` (`subjectId` TEXT NOT NULL, `title` TEXT NOT NULL, `coverUrl` TEXT NOT NULL, `genre` TEXT, `totalEpisodes` INTEGER NOT NULL, `lastEpisode` INTEGER NOT NULL, `lastPositionMs` INTEGER NOT NULL, `selectedResolution` INTEGER NOT NULL, `savedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`subjectId`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `saved_shorts`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult =
                RoomOpenHelper.ValidationResult(true, null)
        }, "7d2e9b1c4a6f48e0b3c5d7e9f1a2b4c6", "7d2e9b1c4a6f48e0b3c5d7e9f1a2b4c6")
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(callback).build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "saved_shorts")

    override fun clearAllTables() = clearTables("saved_shorts")
}
