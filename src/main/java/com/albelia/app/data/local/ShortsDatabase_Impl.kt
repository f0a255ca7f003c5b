/*
 * Supplies the concrete saved-shorts database: an open helper built around RoomOpenHelper and
 * DatabaseCallback, change tracking on the saved_shorts table and a single DAO. The companion
 * accessors expose RoomDatabase's protected callback list and database field outside the subclass.
 */
package com.albelia.app.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.cache.DatabaseCallback
import app.data.cache.SavedShortsDao
import app.data.cache.AlbumDao

/** Written by hand in the style Room generates for [ShortsDatabase] (no annotation processing here),
 * opening through the committed [DatabaseCallback]. */
class ShortsDatabase_Impl : ShortsDatabase() {
    /**
     * AlbumDao serves as the SavedShortsDao implementation; lazy builds it once, thread-safely, on
     * first use.
     */
    private val dao: SavedShortsDao by lazy { AlbumDao(this) }

    override fun savedShortsDao(): SavedShortsDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Unlike the continue-watching database, DatabaseCallback gets an extra argument of 3
        // here; the string is the schema identity hash that RoomOpenHelper verifies on open.
        val callback = RoomOpenHelper(config, DatabaseCallback(this, 3), "581c94fcc80cf7f724ebe9a2fa8c27a5")
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(callback).build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "saved_shorts")

    /**
     * Deletes every row of saved_shorts through the shared clearTables helper, so it must run off
     * the main thread.
     */
    override fun clearAllTables() = clearTables("saved_shorts")

    /** Open to the shared open delegate ([DatabaseCallback]), as Room's generated accessors are. */
    public override fun internalInitInvalidationTracker(db: SupportSQLiteDatabase) = super.internalInitInvalidationTracker(db)

    companion object {
        @JvmStatic fun getDropCallbacks(database: ShortsDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun getCreateCallbacks(database: ShortsDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun getOpenCallbacks(database: ShortsDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun setDatabase(database: ShortsDatabase_Impl, db: SupportSQLiteDatabase) { database.mDatabase = db }
    }
}
