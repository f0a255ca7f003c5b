/*
 * Runs one prepared Room query for the local-library DAOs and shapes its cursor into what they
 * return. A DAO passes itself, a RoomSQLiteQuery and a kind, then hands the callable to Room,
 * which calls call() once or, for an observed query, after every change; call() finds the database
 * through the DAO, reads rows per kind and always closes the cursor.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Queries of the music library's local tables: `kind` 0 local media, 1 the first column of the
 * first row (or null), 2 playlists, 3 a playlist's songs, otherwise one playlist (or null). The
 * list kinds, which observers run again, release their query in finalize(); the others in call().
 */
public final class QueryCallable implements Callable<Object> {
    public final int kind;
    public final Object dao;
    public final RoomSQLiteQuery query;

    public QueryCallable(Object dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        // Only PlaylistSongDaoImpl is tested for; every other dao is cast to LocalPlaylistDao, so
        // the dao must be one of those two or the cast throws.
        RoomDatabase database = dao instanceof PlaylistSongDaoImpl ? ((PlaylistSongDaoImpl) dao).database : ((LocalPlaylistDao) dao).database;
        Cursor q = DBUtil.query(database, query, false);
        try {
            switch (kind) {
                case 0: {
                    // Presized to the row count; no rows give an empty list, not null.
                    ArrayList<LocalMedia> result = new ArrayList<>(q.getCount());
                    while (q.moveToNext()) {
                        // Columns are found by name, so a missing one throws
                        // IllegalArgumentException; isVideo reads true for any nonzero integer.
                        result.add(new LocalMedia(q.getString(CursorUtil.getColumnIndexOrThrow(q, "id")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "title")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "artistOrResolution")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "albumOrFolder")),
                                q.getInt(CursorUtil.getColumnIndexOrThrow(q, "durationSeconds")), q.getInt(CursorUtil.getColumnIndexOrThrow(q, "isVideo")) != 0,
                                q.getLong(CursorUtil.getColumnIndexOrThrow(q, "dateModified")), q.getLong(CursorUtil.getColumnIndexOrThrow(q, "dateAdded")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "contentUri")), q.getLong(CursorUtil.getColumnIndexOrThrow(q, "fileSize")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "mimeType"))));
                    }
                    return result;
                }
                case 1:
                    // Only column 0 of the first row counts; no row or a NULL there gives null,
                    // e.g. MAX() over no rows.
                    return q.moveToFirst() && !q.isNull(0) ? q.getString(0) : null;
                case 2: {
                    ArrayList<LocalPlaylist> result = new ArrayList<>(q.getCount());
                    while (q.moveToNext()) {
                        result.add(playlist(q));
                    }
                    return result;
                }
                case 3: {
                    ArrayList<LocalPlaylistSong> result = new ArrayList<>(q.getCount());
                    while (q.moveToNext()) {
                        // removedAt may be NULL, so its index is found first to check isNull,
                        // since getLong cannot return null.
                        int iRemovedAt = CursorUtil.getColumnIndexOrThrow(q, "removedAt");
                        result.add(new LocalPlaylistSong(q.getLong(CursorUtil.getColumnIndexOrThrow(q, "id")), q.getLong(CursorUtil.getColumnIndexOrThrow(q, "playlistId")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "videoId")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "title")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "artistNames")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "albumName")),
                                q.getString(CursorUtil.getColumnIndexOrThrow(q, "thumbnailUrl")), q.getInt(CursorUtil.getColumnIndexOrThrow(q, "durationSeconds")),
                                q.getInt(CursorUtil.getColumnIndexOrThrow(q, "sort_order")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "setVideoId")),
                                q.getLong(CursorUtil.getColumnIndexOrThrow(q, "addedAt")), q.isNull(iRemovedAt) ? null : q.getLong(iRemovedAt),
                                q.getInt(CursorUtil.getColumnIndexOrThrow(q, "gap")), q.getInt(CursorUtil.getColumnIndexOrThrow(q, "isLiked")) != 0));
                    }
                    return result;
                }
                default:
                    // Every kind other than 0 to 3 lands here: the first row becomes a playlist,
                    // later rows are ignored, and an empty result gives null.
                    return q.moveToFirst() ? playlist(q) : null;
            }
        } finally {
            q.close();
            if (kind == 1 || kind > 3) query.release();
        }
    }

    /**
     * Reads the row the cursor already sits on, for both the list kind and the single-playlist
     * kind; ytmPlaylistId is nullable and checked like removedAt.
     */
    private static LocalPlaylist playlist(Cursor q) {
        int iYtmPlaylistId = CursorUtil.getColumnIndexOrThrow(q, "ytmPlaylistId");
        return new LocalPlaylist(q.getLong(CursorUtil.getColumnIndexOrThrow(q, "id")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "title")),
                q.getString(CursorUtil.getColumnIndexOrThrow(q, "description")), q.getString(CursorUtil.getColumnIndexOrThrow(q, "thumbnailUrl")),
                q.getLong(CursorUtil.getColumnIndexOrThrow(q, "createdAt")), q.isNull(iYtmPlaylistId) ? null : q.getString(iYtmPlaylistId));
    }

    /**
     * The garbage collector calls this once the callable is unreachable, so a list kind's query
     * stays usable for as many reruns as Room makes of call().
     */
    @Override
    public void finalize() throws Throwable {
        if (kind == 0 || kind == 2 || kind == 3) query.release();
        else super.finalize();
    }
}
