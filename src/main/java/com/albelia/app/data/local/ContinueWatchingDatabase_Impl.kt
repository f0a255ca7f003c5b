/*
 * Supplies the concrete continue-watching database. It builds the SQLite open helper around
 * RoomOpenHelper and DatabaseCallback, tracks the one table for change notifications and hands out
 * a single DAO. The companion accessors expose RoomDatabase's protected callback list and database
 * field outside the subclass.
 */
package com.albelia.app.data.local

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.cache.DatabaseCallback
import app.data.cache.ContinueWatchingDao
import app.data.cache.ContinueWatchingDaoImpl

/** Written by hand in the style Room generates for [ContinueWatchingDatabase] (no annotation processing here),
 * opening through the committed [DatabaseCallback]. */
class ContinueWatchingDatabase_Impl : ContinueWatchingDatabase() {
    /**
     * Kotlin's lazy is synchronized by default, so one DAO is built per database on first use and
     * then reused.
     */
    private val dao: ContinueWatchingDao by lazy { ContinueWatchingDaoImpl(this) }

    override fun continueWatchingDao(): ContinueWatchingDao = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The string goes to RoomOpenHelper as the schema's identity hash, which it checks against
        // the database on open.
        val callback = RoomOpenHelper(config, DatabaseCallback(this), "a52f7b01d7c8b6f35e0de7a26288735c")
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name).callback(callback).build()
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * The empty maps mean no shadow tables or views; only continue_watching is watched, so
     * observing queries are notified after writes to it.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "continue_watching")

    override fun clearAllTables() = clearTables("continue_watching")

    /** Open to the shared open delegate ([DatabaseCallback]), as Room's generated accessors are. */
    public override fun internalInitInvalidationTracker(db: SupportSQLiteDatabase) = super.internalInitInvalidationTracker(db)

    companion object {
        // All three getters return the same list, possibly null, of callbacks added through Room's
        // builder.
        @JvmStatic fun getDropCallbacks(database: ContinueWatchingDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun getCreateCallbacks(database: ContinueWatchingDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun getOpenCallbacks(database: ContinueWatchingDatabase_Impl): List<RoomDatabase.Callback>? = database.mCallbacks
        @JvmStatic fun setDatabase(database: ContinueWatchingDatabase_Impl, db: SupportSQLiteDatabase) { database.mDatabase = db }
    }
}
