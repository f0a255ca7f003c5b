package com.albelia.app.data.migration

import android.content.Context
import android.util.Log
import app.cache.LocalPlaylist
import cache.LocalPlaylistDao
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.repository.toLocalPlaylistSong
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Service to migrate playlists from SharedPreferences to Room database.
 *
 * This service handles one-time migration of playlist data from the old
 * Gson-serialized SharedPreferences storage to the new Room SQLite database.
 *
 * The migration is idempotent and tracks completion via SharedPreferences flag.
 */
class PlaylistMigrationService @Inject constructor(
    @param:ApplicationContext
    private val context: Context,
    private val playlistDao: LocalPlaylistDao
) {
    /**
     * Migrates playlists from SharedPreferences to Room once; the migration is
     * marked as completed even when it fails.
     */
    suspend fun migrateLocalPlaylists() {
        // The flag lives in its own preferences file, so clearing the old playlist file below does
        // not reset it.
        val migrationPrefs = context.getSharedPreferences(PREF_MIGRATION, Context.MODE_PRIVATE)
        if (migrationPrefs.getBoolean(KEY_MIGRATED, false)) {
            return // Already migrated
        }

        try {
            val oldPrefs = context.getSharedPreferences(PREF_LOCAL_PLAYLISTS, Context.MODE_PRIVATE)
            // With no stored JSON there is nothing to copy, and the run goes straight to setting
            // the flag.
            val playlistsJson = oldPrefs.getString(KEY_PLAYLISTS, null)

            if (playlistsJson != null) {
                val gson = Gson()
                val type = object : TypeToken<List<MusicData>>() {}.type
                // Gson returns null for empty input or the literal "null". The old data is still
                // cleared in that case.
                val songs: List<MusicData>? = gson.fromJson(playlistsJson, type)

                // Every song goes into one new playlist, with its list index as its position, so the
                // stored order is kept (a song row needs an existing playlist to belong to).
                if (!songs.isNullOrEmpty()) {
                    val playlistId = playlistDao.insertPlaylist(LocalPlaylist(0L, "My Playlist", "", "", System.currentTimeMillis(), null))
                    songs.forEachIndexed { index, song ->
                        playlistDao.insertSong(song.toLocalPlaylistSong(playlistId, index))
                    }
                }

                // Clean up old data after successful migration
                oldPrefs.edit().clear().apply()
            }

            // The flag is set only after the inserts and the clear. If an insert throws partway
            // through, the rows already written stay, the old data is kept, and the catch still
            // sets the flag, so that data is never migrated again.
            migrationPrefs.edit().putBoolean(KEY_MIGRATED, true).apply()
            Log.d("PlaylistMigration", "Migration completed successfully")
        } catch (e: Exception) {
            // Gson parse errors and DAO failures both end up here.
            Log.e("PlaylistMigration", "Migration failed, continuing with empty state", e)
            // Mark as migrated even when the migration failed
            migrationPrefs.edit().putBoolean(KEY_MIGRATED, true).apply()
        }
    }

    /**
     * These file and key names must match the earlier storage, or the old playlists will not be
     * found.
     */
    companion object {
        private const val PREF_MIGRATION = "playlist_migration"
        private const val KEY_MIGRATED = "migrated"
        private const val PREF_LOCAL_PLAYLISTS = "local_playlists"
        private const val KEY_PLAYLISTS = "playlists"
    }
}
