package com.albelia.app.data.cache

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.cache.ApiCacheDao
import app.cache.ApiCacheEntry
import app.cache.DownloadedSong
import app.cache.DownloadedSongDao
import app.cache.LikedSong
import app.cache.LikedSongDao
import app.cache.LocalMedia
import app.cache.LocalMediaDao
import app.cache.LocalPlaylist
import app.cache.LocalPlaylistSong
import app.cache.StreamCacheEntry
import cache.LocalPlaylistDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import musicdb.StreamCacheDao

/**
 * The music library database (music.db): local playlists and their songs, the local song cache,
 * play history, local media, downloaded and liked songs, and the stream-URL and API caches. Written on the platform's SQLite (no Room code generation runs
 * here); every value goes in as a bound parameter. Observers re-read when [changes] ticks.
 */
class MusicDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "music.db", null, 1), LocalPlaylistDao, LocalMediaDao, DownloadedSongDao, LikedSongDao,
    StreamCacheDao, ApiCacheDao {

    val changes = MutableStateFlow(0)

    override fun onConfigure(db: SQLiteDatabase) { db.setForeignKeyConstraintsEnabled(true) }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_playlists` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `ytmPlaylistId` TEXT, `playlistKey` TEXT NOT NULL DEFAULT '', `isSystem` INTEGER NOT NULL DEFAULT 0, `isRemoteSaved` INTEGER NOT NULL DEFAULT 0, `songCount` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_playlist_songs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `sort_order` INTEGER NOT NULL, `setVideoId` TEXT, `addedAt` INTEGER NOT NULL DEFAULT 0, `removedAt` INTEGER, `gap` INTEGER NOT NULL DEFAULT 0, `isLiked` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`playlistId`) REFERENCES `local_playlists`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_local_playlist_songs_playlistId` ON `local_playlist_songs` (`playlistId`)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_media` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `artistOrResolution` TEXT NOT NULL, `albumOrFolder` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `isVideo` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `contentUri` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`id`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `downloaded_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT NOT NULL, `durationSeconds` INTEGER NOT NULL, `fileSizeBytes` INTEGER NOT NULL, `downloadedAt` INTEGER NOT NULL, `mimeType` TEXT NOT NULL, PRIMARY KEY(`videoId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artist` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `isFavorite` INTEGER NOT NULL DEFAULT 0, `isCached` INTEGER NOT NULL DEFAULT 0, `plays` INTEGER NOT NULL DEFAULT 0, `lastPlayed` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`videoId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `play_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `thumbnail` TEXT, `dataType` TEXT NOT NULL, `playedAt` INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE IF NOT EXISTS `liked_songs` (`videoId` TEXT NOT NULL, `title` TEXT NOT NULL, `artistNames` TEXT NOT NULL, `albumName` TEXT NOT NULL, `thumbnailUrl` TEXT NOT NULL, `localFilePath` TEXT, `duration` TEXT, `durationSeconds` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`videoId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `stream_cache` (`videoId` TEXT NOT NULL, `streamUrl` TEXT NOT NULL, `mimeType` TEXT, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
        db.execSQL("CREATE TABLE IF NOT EXISTS `api_cache` (`cacheKey` TEXT NOT NULL, `type` TEXT NOT NULL, `jsonPayload` TEXT NOT NULL, `cachedAt` INTEGER NOT NULL, `ttlMs` INTEGER NOT NULL, PRIMARY KEY(`cacheKey`))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun <T> read(sql: String, args: Array<String>, row: (Cursor) -> T): List<T> =
        readableDatabase.rawQuery(sql, args).use { c -> buildList { while (c.moveToNext()) add(row(c)) } }

    fun write(block: (SQLiteDatabase) -> Long): Long = block(writableDatabase).also { changes.value++ }

    // ── local_playlists / local_playlist_songs ──
    private fun playlistRow(c: Cursor) = LocalPlaylist(
        c.getLong(c.getColumnIndexOrThrow("id")), c.getString(c.getColumnIndexOrThrow("title")),
        c.getString(c.getColumnIndexOrThrow("description")), c.getString(c.getColumnIndexOrThrow("thumbnailUrl")),
        c.getLong(c.getColumnIndexOrThrow("createdAt")), c.getString(c.getColumnIndexOrThrow("ytmPlaylistId"))
    )

    fun songRow(c: Cursor) = LocalPlaylistSong(
        id = c.getLong(c.getColumnIndexOrThrow("id")), playlistId = c.getLong(c.getColumnIndexOrThrow("playlistId")),
        videoId = c.getString(c.getColumnIndexOrThrow("videoId")), title = c.getString(c.getColumnIndexOrThrow("title")),
        artistNames = c.getString(c.getColumnIndexOrThrow("artistNames")), albumName = c.getString(c.getColumnIndexOrThrow("albumName")),
        thumbnailUrl = c.getString(c.getColumnIndexOrThrow("thumbnailUrl")), durationSeconds = c.getInt(c.getColumnIndexOrThrow("durationSeconds")),
        sortOrder = c.getInt(c.getColumnIndexOrThrow("sort_order")), setVideoId = c.getString(c.getColumnIndexOrThrow("setVideoId")),
        addedAt = c.getLong(c.getColumnIndexOrThrow("addedAt")),
        removedAt = c.getColumnIndexOrThrow("removedAt").let { if (c.isNull(it)) null else c.getLong(it) },
        gap = c.getInt(c.getColumnIndexOrThrow("gap")), isLiked = c.getInt(c.getColumnIndexOrThrow("isLiked")) != 0
    )

    override suspend fun insertPlaylist(playlist: LocalPlaylist): Long = withContext(Dispatchers.IO) {
        write { db ->
            db.insertOrThrow("local_playlists", null, ContentValues().apply {
                if (playlist.id != 0L) put("id", playlist.id)
                put("title", playlist.title); put("description", playlist.description)
                put("thumbnailUrl", playlist.thumbnailUrl); put("createdAt", playlist.createdAt)
                put("ytmPlaylistId", playlist.ytmPlaylistId); put("updatedAt", playlist.createdAt)
            })
        }
    }

    override suspend fun getPlaylist(id: Long): LocalPlaylist? = withContext(Dispatchers.IO) {
        read("SELECT * FROM local_playlists WHERE id = ?", arrayOf(id.toString()), ::playlistRow).firstOrNull()
    }

    override fun observePlaylists(): Flow<List<LocalPlaylist>> =
        changes.map { read("SELECT * FROM local_playlists ORDER BY createdAt ASC", emptyArray(), ::playlistRow) }.flowOn(Dispatchers.IO)

    override suspend fun deletePlaylist(id: Long): Int = withContext(Dispatchers.IO) {
        write { db -> db.delete("local_playlists", "id = ?", arrayOf(id.toString())).toLong() }.toInt()
    }

    override suspend fun insertSong(song: LocalPlaylistSong): Long = withContext(Dispatchers.IO) {
        write { db ->
            val id = db.insertOrThrow("local_playlist_songs", null, ContentValues().apply {
                if (song.id != 0L) put("id", song.id)
                put("playlistId", song.playlistId); put("videoId", song.videoId); put("title", song.title)
                put("artistNames", song.artistNames); put("albumName", song.albumName); put("thumbnailUrl", song.thumbnailUrl)
                put("durationSeconds", song.durationSeconds); put("sort_order", song.sortOrder); put("setVideoId", song.setVideoId)
                put("addedAt", if (song.addedAt != 0L) song.addedAt else System.currentTimeMillis())
                put("removedAt", song.removedAt); put("gap", song.gap); put("isLiked", if (song.isLiked) 1 else 0)
            })
            db.execSQL("UPDATE local_playlists SET songCount = (SELECT COUNT(*) FROM local_playlist_songs WHERE playlistId = ? AND removedAt IS NULL) WHERE id = ?", arrayOf(song.playlistId, song.playlistId))
            id
        }
    }

    override suspend fun getPlaylistSongs(playlistId: Long): List<LocalPlaylistSong> = withContext(Dispatchers.IO) {
        read("SELECT * FROM local_playlist_songs WHERE playlistId = ? ORDER BY sort_order ASC", arrayOf(playlistId.toString()), ::songRow)
    }

    override fun observeSongs(playlistId: Long): Flow<List<LocalPlaylistSong>> =
        changes.map { read("SELECT * FROM local_playlist_songs WHERE playlistId = ? ORDER BY sort_order ASC", arrayOf(playlistId.toString()), ::songRow) }.flowOn(Dispatchers.IO)

    // ── local_media ──
    override fun observeLocalMedia(): Flow<List<LocalMedia>> = changes.map { localMedia() }.flowOn(Dispatchers.IO)

    override suspend fun getAllLocalMedia(): List<LocalMedia> = withContext(Dispatchers.IO) { localMedia() }

    private fun localMedia(): List<LocalMedia> =
        read("SELECT * FROM local_media ORDER BY dateAdded DESC", emptyArray()) { c ->
            LocalMedia(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5) != 0,
                c.getLong(6), c.getLong(7), c.getString(8), c.getLong(9), c.getString(10))
        }

    override suspend fun insertLocalMedia(media: LocalMedia) {
        withContext(Dispatchers.IO) {
            write { db ->
                db.insertWithOnConflict("local_media", null, ContentValues().apply {
                    put("id", media.id); put("title", media.title); put("artistOrResolution", media.artistOrResolution)
                    put("albumOrFolder", media.albumOrFolder); put("durationSeconds", media.durationSeconds)
                    put("isVideo", if (media.isVideo) 1 else 0); put("dateModified", media.dateModified); put("dateAdded", media.dateAdded)
                    put("contentUri", media.contentUri); put("fileSize", media.fileSize); put("mimeType", media.mimeType)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    override suspend fun renameLocalMedia(id: String, title: String): Boolean = withContext(Dispatchers.IO) {
        write { db -> db.update("local_media", ContentValues().apply { put("title", title) }, "id = ? OR contentUri = ?", arrayOf(id, id)).toLong() } > 0
    }

    override suspend fun deleteLocalMedia(id: String): Boolean = withContext(Dispatchers.IO) {
        write { db -> db.delete("local_media", "id = ? OR contentUri = ?", arrayOf(id, id)).toLong() } > 0
    }

    // ── downloaded_songs ──
    override suspend fun insert(song: DownloadedSong) {
        withContext(Dispatchers.IO) {
            write { db ->
                db.insertWithOnConflict("downloaded_songs", null, ContentValues().apply {
                    put("videoId", song.videoId); put("title", song.title); put("artistNames", song.artistNames)
                    put("albumName", song.albumName); put("thumbnailUrl", song.thumbnailUrl); put("localFilePath", song.localFilePath)
                    put("durationSeconds", song.durationSeconds); put("fileSizeBytes", song.fileSizeBytes)
                    put("downloadedAt", song.downloadedAt); put("mimeType", song.mimeType)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    override suspend fun getAll(): List<DownloadedSong> = withContext(Dispatchers.IO) {
        read("SELECT * FROM downloaded_songs ORDER BY downloadedAt DESC", emptyArray()) { c ->
            DownloadedSong(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                c.getInt(6), c.getLong(7), c.getLong(8), c.getString(9))
        }
    }

    // ── liked_songs ──
    override fun observeAll(): Flow<List<LikedSong>> = changes.map {
        read("SELECT * FROM liked_songs ORDER BY addedAt DESC", emptyArray()) { c ->
            LikedSong(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                c.getString(6), c.getInt(7), c.getLong(8), c.getString(9))
        }
    }.flowOn(Dispatchers.IO)

    override suspend fun insertLikedSong(song: LikedSong) {
        withContext(Dispatchers.IO) {
            write { db ->
                db.insertWithOnConflict("liked_songs", null, ContentValues().apply {
                    put("videoId", song.videoId); put("title", song.title); put("artistNames", song.artists)
                    put("albumName", song.albumName); put("thumbnailUrl", song.thumbnailUrl); put("localFilePath", song.localFilePath)
                    put("duration", song.duration); put("durationSeconds", song.durationSeconds); put("addedAt", song.addedAt); put("type", song.type)
                }, SQLiteDatabase.CONFLICT_REPLACE)
            }
        }
    }

    override suspend fun deleteLikedSong(videoId: String) {
        withContext(Dispatchers.IO) { write { db -> db.delete("liked_songs", "videoId = ?", arrayOf(videoId)).toLong() } }
    }

    // ── stream_cache / api_cache (no observer reads them, so writes don't tick [changes]) ──
    private suspend fun exec(sql: String, vararg args: Any?) = withContext(Dispatchers.IO) { writableDatabase.execSQL(sql, args) }

    override suspend fun putStreamCache(entry: StreamCacheEntry) =
        exec("INSERT OR REPLACE INTO `stream_cache` (`videoId`,`streamUrl`,`mimeType`,`cachedAt`,`ttlMs`) VALUES (?,?,?,?,?)",
            entry.videoId, entry.streamUrl, entry.mimeType, entry.cachedAt, entry.ttlMs)

    override suspend fun getStreamCache(videoId: String): StreamCacheEntry? = withContext(Dispatchers.IO) {
        read("SELECT videoId, cachedAt, ttlMs, streamUrl, mimeType FROM stream_cache WHERE videoId = ?", arrayOf(videoId)) { c ->
            StreamCacheEntry(c.getString(0), c.getLong(1), c.getLong(2), c.getString(3), c.getString(4))
        }.firstOrNull()
    }

    override suspend fun delete(videoId: String) = exec("DELETE FROM stream_cache WHERE videoId = ?", videoId)
    override suspend fun deleteExpired(cutoff: Long) = exec("DELETE FROM stream_cache WHERE cachedAt < ?", cutoff)

    override suspend fun putApiCache(entry: ApiCacheEntry) =
        exec("INSERT OR REPLACE INTO `api_cache` (`cacheKey`,`type`,`jsonPayload`,`cachedAt`,`ttlMs`) VALUES (?,?,?,?,?)",
            entry.cacheKey, entry.type, entry.jsonPayload, entry.cachedAt, entry.ttlMs)

    override suspend fun deleteCache(videoId: String) = exec("DELETE FROM api_cache WHERE type = ?", videoId)
    override suspend fun deleteExpiredAudioCache(now: Long) = exec("DELETE FROM api_cache WHERE (cachedAt + ttlMs) < ?", now)

    companion object {
        @Volatile var INSTANCE: MusicDatabase? = null
        fun getInstance(context: Context): MusicDatabase =
            INSTANCE ?: synchronized(this) { INSTANCE ?: MusicDatabase(context.applicationContext).also { INSTANCE = it } }
    }
}
