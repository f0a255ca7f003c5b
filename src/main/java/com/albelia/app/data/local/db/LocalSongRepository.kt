/*
 * Gives raw SQL access to the music database's local_songs, play_history, local_playlists and
 * local_playlist_songs tables through nested objects, each handed out by an accessor at the end.
 * Every query and write runs on Dispatchers.IO through io and reaches the database through db,
 * which throws while MusicDatabase.INSTANCE is null, so the database must be open before any DAO
 * is used. Cursor rows become models through songOf, which reads columns by position, and through
 * playlistOf, which reads them by name. SubscribedArtistDao and YoutubePlaylistDao return empty
 * lists and touch no table.
 */
package com.albelia.app.data.local.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.cache.LocalPlaylistSong
import com.albelia.app.data.db.LocalPlaylist
import com.albelia.app.data.db.SearchHistoryDataType
import com.albelia.app.data.dto.ArtistData
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.ThumbnailData
import com.albelia.app.data.cache.MusicDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One row of the play history. */
data class PlayHistoryEntry(val videoId: String, val title: String, val thumbnail: String?, val dataType: SearchHistoryDataType)

/** A playlist saved from the user's music account. */
data class YoutubePlaylistEntry(val playlistId: String, val title: String)

/**
 * The local library's DAOs over the one music database (opened by the app's component, see
 * [MusicDatabase.getInstance]).
 */
object LocalSongRepository {
    /**
     * Read again on every use and not cached, so it follows INSTANCE as it changes. checkNotNull
     * throws IllegalStateException with this message while the database is not open.
     */
    private val db: MusicDatabase get() = checkNotNull(MusicDatabase.INSTANCE) { "music database not open" }

    /**
     * Runs a blocking database block on the IO dispatcher and hands its result back to the
     * suspended caller.
     */
    private suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

    /**
     * Reads by position, so a query passed here must select videoId, title, artist, thumbnailUrl,
     * isFavorite, isCached and plays in that order. A blank artist gives an empty artists list
     * while artist keeps the raw text. A blank thumbnail gives null thumbnails, and plays becomes
     * a string, so 7 becomes "7".
     */
    private fun songOf(c: Cursor) = MusicData(
        videoId = c.getString(0), title = c.getString(1),
        artists = c.getString(2).takeIf { it.isNotBlank() }?.let { listOf(ArtistData(it)) } ?: emptyList(),
        artist = c.getString(2), thumbnails = c.getString(3).takeIf { it.isNotBlank() }?.let { listOf(ThumbnailData(it)) },
        isLiked = c.getInt(4) != 0, isCached = c.getInt(5) != 0, plays = c.getInt(6).toString()
    )

    /**
     * Reads by column name, so it fits SELECT * on local_playlists. getColumnIndexOrThrow throws
     * if a named column is missing from the result.
     */
    private fun playlistOf(c: Cursor) = LocalPlaylist(
        id = c.getLong(c.getColumnIndexOrThrow("id")), playlistId = c.getString(c.getColumnIndexOrThrow("playlistKey")),
        name = c.getString(c.getColumnIndexOrThrow("title")), description = c.getString(c.getColumnIndexOrThrow("description")),
        isSystemPlaylist = c.getInt(c.getColumnIndexOrThrow("isSystem")) != 0,
        isRemoteSaved = c.getInt(c.getColumnIndexOrThrow("isRemoteSaved")) != 0,
        songCount = c.getInt(c.getColumnIndexOrThrow("songCount")), updatedAt = c.getLong(c.getColumnIndexOrThrow("updatedAt"))
    )

    /**
     * Shared by insert and update. id is not among these columns, and update uses it only in its
     * WHERE clause.
     */
    private fun values(p: LocalPlaylist) = ContentValues().apply {
        put("title", p.name); put("description", p.description); put("playlistKey", p.playlistId)
        put("isSystem", if (p.isSystemPlaylist) 1 else 0); put("isRemoteSaved", if (p.isRemoteSaved) 1 else 0)
        put("songCount", p.songCount); put("updatedAt", p.updatedAt)
    }

    object LocalSongDao {
        suspend fun updateFavorite(videoId: String, isFavorite: Boolean) = io {
            // Returns the number of rows changed as a Long, where 0 means no song has that
            // videoId.
            db.write { it.update("local_songs", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply { put("isFavorite", if (isFavorite) 1 else 0) }, "videoId = ?", arrayOf(videoId)).toLong() }
        }
        /**
         * Renames the local media entry first, outside io, and then the local_songs row. The
         * result counts only the local_songs rows changed.
         */
        suspend fun updateTitle(videoId: String, title: String): Long {
            db.localMediaDao().renameLocalMedia(videoId, title)
            return io { db.write {
                it.update("local_songs", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply { put("title", title) }, "videoId = ?", arrayOf(videoId)).toLong()
            } }
        }
        suspend fun upsert(song: MusicData) = io {
            // INSERT OR IGNORE leaves an existing row as it is, so a second call with the same
            // videoId keeps the first title and artist. A null videoId is stored as "", artist
            // names are joined with ", ", and the last thumbnail URL is kept. The call always
            // returns 0.
            db.write { it.execSQL("INSERT OR IGNORE INTO local_songs (videoId, title, artist, thumbnailUrl) VALUES (?, ?, ?, ?)",
                arrayOf(song.videoId ?: "", song.title, song.artists.joinToString(", ") { a -> a.name }, song.thumbnails?.lastOrNull()?.url ?: "")); 0L }
        }
        suspend fun getCachedSongs(limit: Int): List<MusicData> = io {
            // Returns the most recently played songs first. The limit is bound as a string
            // argument.
            db.read("SELECT videoId, title, artist, thumbnailUrl, isFavorite, isCached, plays FROM local_songs ORDER BY lastPlayed DESC LIMIT ?", arrayOf(limit.toString()), ::songOf)
        }
    }

    object SubscribedArtistDao {
        /** Followed artists are kept by the music account, not in this database. */
        suspend fun getAll(): List<MusicData> = emptyList()
    }

    object PlayHistoryDao {
        /**
         * Adds a new row for every play, with nothing merged, stamped with the current wall-clock
         * time. dataType is stored by its enum name.
         */
        suspend fun add(song: MusicData, dataType: SearchHistoryDataType) = io {
            db.write { it.execSQL("INSERT INTO play_history (videoId, title, thumbnail, dataType, playedAt) VALUES (?, ?, ?, ?, ?)",
                arrayOf(song.videoId ?: "", song.title, song.thumbnails?.lastOrNull()?.url, dataType.name, System.currentTimeMillis())); 0L }
        }
        suspend fun getRecentPlays(limit: Int): List<PlayHistoryEntry> = io {
            // valueOf throws on a stored dataType name that SearchHistoryDataType lacks, and that
            // fails the whole read.
            db.read("SELECT videoId, title, thumbnail, dataType FROM play_history ORDER BY playedAt DESC LIMIT ?", arrayOf(limit.toString())) { c ->
                PlayHistoryEntry(c.getString(0), c.getString(1), c.getString(2), SearchHistoryDataType.valueOf(c.getString(3)))
            }
        }
        /**
         * The filter runs after the limit, so fewer than limit songs can come back. For example,
         * with limit 10 and 4 non-song rows among the newest 10, only 6 are returned.
         */
        suspend fun getRecentSongPlays(limit: Int): List<MusicData> = getRecentPlays(limit)
            .filter { it.dataType == SearchHistoryDataType.LOCAL_SONG || it.dataType == SearchHistoryDataType.YT_SONG }
            .map { MusicData(videoId = it.videoId, title = it.title, thumbnails = it.thumbnail?.let { t -> listOf(ThumbnailData(t)) }) }
    }

    object LocalPlaylistDao {
        suspend fun getPlaylistByPlaylistId(playlistId: String): LocalPlaylist? = io {
            // Looks up by playlistKey and returns null when no row matches.
            db.read("SELECT * FROM local_playlists WHERE playlistKey = ?", arrayOf(playlistId), ::playlistOf).firstOrNull()
        }
        suspend fun insert(playlist: LocalPlaylist): Long = io {
            // CONFLICT_ABORT makes a constraint clash fail instead of replacing the row. The new
            // row gets an empty thumbnailUrl and the current time as createdAt, and the Long
            // returned is whatever insert gives back.
            db.write { it.insert("local_playlists", SQLiteDatabase.CONFLICT_ABORT, values(playlist).apply { put("thumbnailUrl", ""); put("createdAt", System.currentTimeMillis()) }) }
        }
        suspend fun update(playlist: LocalPlaylist) = io {
            // Overwrites every column in values on the row whose id matches.
            db.write { it.update("local_playlists", SQLiteDatabase.CONFLICT_NONE, values(playlist), "id = ?", arrayOf(playlist.id.toString())).toLong() }
        }
        suspend fun getAll(): List<LocalPlaylist> = io { db.read("SELECT * FROM local_playlists ORDER BY id ASC", emptyArray(), ::playlistOf) }
        suspend fun getById(id: Long): LocalPlaylist? = io { db.read("SELECT * FROM local_playlists WHERE id = ?", arrayOf(id.toString()), ::playlistOf).firstOrNull() }
        /**
         * The count is bumped in one write call and the row is read back in a separate call
         * afterwards. An unknown id changes nothing and returns null.
         */
        suspend fun incrementAndReadSongCount(id: Long): LocalPlaylist? = io {
            db.write { it.execSQL("UPDATE local_playlists SET songCount = songCount + 1 WHERE id = ?", arrayOf(id)); 0L }
            db.read("SELECT * FROM local_playlists WHERE id = ?", arrayOf(id.toString()), ::playlistOf).firstOrNull()
        }
    }

    object YoutubePlaylistDao {
        /** Account playlists are listed by the music account, not stored here. */
        suspend fun getLibraryPlaylists(): List<YoutubePlaylistEntry> = emptyList()
    }

    object LocalPlaylistSongDao {
        /** Marks the song removed (kept for undo) and recounts the playlist. */
        suspend fun softDelete(playlistId: Long, videoId: String, removedAt: Long) = io {
            // Both statements run in one write block, so songCount is recomputed from the rows
            // still having removedAt null right after the mark. Every row matching the playlist
            // and video is marked.
            db.write {
                it.execSQL("UPDATE local_playlist_songs SET removedAt = ? WHERE playlistId = ? AND videoId = ?", arrayOf(removedAt, playlistId, videoId))
                it.execSQL("UPDATE local_playlists SET songCount = (SELECT COUNT(*) FROM local_playlist_songs WHERE playlistId = ? AND removedAt IS NULL) WHERE id = ?", arrayOf(playlistId, playlistId))
                0L
            }
        }
        /** Puts a removed song back where it was (or adds it), leaving the playlist's count as it is. */
        suspend fun insertWithoutGapUpdate(song: LocalPlaylistSong) = io {
            db.write {
                // Clears removedAt and resets gap on any existing row for this playlist and video.
                // restored is the number of rows changed.
                val restored = it.update("local_playlist_songs", SQLiteDatabase.CONFLICT_NONE, ContentValues().apply { putNull("removedAt"); put("gap", 0) },
                    "playlistId = ? AND videoId = ?", arrayOf(song.playlistId.toString(), song.videoId))
                // A new row is inserted only when no row existed, and songCount is left untouched
                // either way.
                if (restored == 0) it.insert("local_playlist_songs", SQLiteDatabase.CONFLICT_ABORT, ContentValues().apply {
                    put("playlistId", song.playlistId); put("videoId", song.videoId); put("title", song.title)
                    put("artistNames", song.artistNames); put("albumName", song.albumName); put("thumbnailUrl", song.thumbnailUrl)
                    put("durationSeconds", song.durationSeconds); put("sort_order", song.sortOrder); put("setVideoId", song.setVideoId)
                    put("addedAt", song.addedAt)
                })
                0L
            }
        }
    }

    /**
     * Each accessor returns the same singleton object every time.
     */
    fun localSongDao() = LocalSongDao
    fun subscribedArtistDao() = SubscribedArtistDao
    fun playHistoryDao() = PlayHistoryDao
    fun localPlaylistDao() = LocalPlaylistDao
    fun youtubePlaylistDao() = YoutubePlaylistDao
    fun localPlaylistSongDao() = LocalPlaylistSongDao
}
