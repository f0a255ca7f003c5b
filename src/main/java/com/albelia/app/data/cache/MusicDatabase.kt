package com.albelia.app.data.cache

import android.content.Context
import android.database.Cursor
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cache.ApiCacheDao
import app.cache.DownloadedSongDao
import app.cache.LikedSongDao
import app.cache.LocalMediaDao
import cache.LocalPlaylistDao
import java.util.concurrent.Callable
import musicdb.StreamCacheDao

/**
 * The music library database (music.db): local playlists and their songs, local media, downloaded
 * and liked songs, the stream-URL and API caches, and the player's local songs and play history.
 * Room builds [MusicDatabase_Impl], which opens through the committed `app.cache.DatabaseCallback`.
 */
abstract class MusicDatabase : RoomDatabase() {
    abstract fun localPlaylistDao(): LocalPlaylistDao
    abstract fun localMediaDao(): LocalMediaDao
    abstract fun downloadedSongDao(): DownloadedSongDao
    abstract fun likedSongDao(): LikedSongDao
    abstract fun streamCacheDao(): StreamCacheDao
    abstract fun apiCacheDao(): ApiCacheDao

    /** Rows of the player's own tables (local_songs, play_history, the playlists' library columns); off the main thread. */
    fun <T> read(sql: String, args: Array<out Any?>, row: (Cursor) -> T): List<T> =
        query(sql, args).use { c -> buildList { while (c.moveToNext()) add(row(c)) } }

    /** A write to those tables in a transaction, whose end tells Room's observers. */
    fun write(block: (SupportSQLiteDatabase) -> Long): Long = runInTransaction(Callable { block(openHelper.writableDatabase) })

    companion object {
        @Volatile var INSTANCE: MusicDatabase? = null
        fun getInstance(context: Context): MusicDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, MusicDatabase::class.java, "music.db").build().also { INSTANCE = it }
        }
    }
}
