/*
 * Supplies Room with both the SQL and the argument binding for five statements, chosen by kind.
 * Kinds 0 to 3 delete one row by key from downloaded_songs, liked_songs, local_playlists or
 * local_playlist_songs, and every other kind rewrites a whole local_playlists row. createQuery and
 * bind switch on the same kind, so the placeholders a query declares line up with the values bind
 * writes.
 */
package app.cache;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

/**
 * Адаптер удаления/обновления для нескольких таблиц: `kind` выбирает SQL-строку
 * и привязку аргументов сущности.
 */
public final class DeleteUpdateAdapter extends EntityDeletionOrUpdateAdapter {
    /**
     * Fixed at construction; any value outside 0 to 3, such as 4 or -1, selects the update.
     */
    public final int kind;

    public DeleteUpdateAdapter(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    public String createQuery() {
        switch (kind) {
            case 0: return "DELETE FROM `downloaded_songs` WHERE `videoId` = ?";
            case 1: return "DELETE FROM `liked_songs` WHERE `videoId` = ?";
            case 2: return "DELETE FROM `local_playlists` WHERE `id` = ?";
            case 3: return "DELETE FROM `local_playlist_songs` WHERE `id` = ?";
            // OR ABORT makes a constraint conflict abort this statement and undo its changes,
            // rather than replace or skip the row.
            default: return "UPDATE OR ABORT `local_playlists` SET `id` = ?,`title` = ?,`description` = ?,`thumbnailUrl` = ?,`createdAt` = ?,`ytmPlaylistId` = ? WHERE `id` = ?";
        }
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, Object entity) {
        switch (kind) {
            case 0:
                stmt.bindString(1, ((DownloadedSong) entity).videoId);
                break;
            case 1:
                stmt.bindString(1, ((LikedSong) entity).videoId);
                break;
            case 2:
                stmt.bindLong(1, ((LocalPlaylist) entity).id);
                break;
            case 3:
                stmt.bindLong(1, ((LocalPlaylistSong) entity).id);
                break;
            default: {
                LocalPlaylist playlist = (LocalPlaylist) entity;
                stmt.bindLong(1, playlist.id);
                stmt.bindString(2, playlist.title);
                stmt.bindString(3, playlist.description);
                stmt.bindString(4, playlist.thumbnailUrl);
                stmt.bindLong(5, playlist.createdAt);
                // Only ytmPlaylistId is null-checked here; the other text fields are passed to
                // bindString as they are.
                if (playlist.ytmPlaylistId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, playlist.ytmPlaylistId);
                }
                // Placeholder 7 is the WHERE key and gets the same id as placeholder 1, so the row
                // keeps its id while every other column is overwritten.
                stmt.bindLong(7, playlist.id);
                break;
            }
        }
    }
}
