/*
 * Runs a prepared RoomSQLiteQuery against the downloaded-songs DAO's database and turns the cursor
 * into a Java result. Kind 0 maps every row into a DownloadedSong list. Any other kind reads the
 * first column of the first row as a Boolean. Both branches close the cursor in finally, but they
 * release the query at different times.
 */
package app.cache;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

/** Запросы к скачанным песням: `kind` 0 — список песен, иначе — логический результат первой колонки. */
public final class QueryCallable2 implements Callable<Object> {
    /**
     * 0 selects the song list; every other value selects the Boolean read.
     */
    public final int kind;
    public final DownloadedSongDao2 dao;
    public final RoomSQLiteQuery query;

    public QueryCallable2(DownloadedSongDao2 dao, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                Cursor q = DBUtil.query(dao.database, query, false);
                try {
                    // Column indexes are resolved once by name before the loop.
                    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks
                    // any of these ten columns.
                    int iVideoId = CursorUtil.getColumnIndexOrThrow(q, "videoId");
                    int iTitle = CursorUtil.getColumnIndexOrThrow(q, "title");
                    int iArtistNames = CursorUtil.getColumnIndexOrThrow(q, "artistNames");
                    int iAlbumName = CursorUtil.getColumnIndexOrThrow(q, "albumName");
                    int iThumbnailUrl = CursorUtil.getColumnIndexOrThrow(q, "thumbnailUrl");
                    int iLocalFilePath = CursorUtil.getColumnIndexOrThrow(q, "localFilePath");
                    int iDurationSeconds = CursorUtil.getColumnIndexOrThrow(q, "durationSeconds");
                    int iFileSizeBytes = CursorUtil.getColumnIndexOrThrow(q, "fileSizeBytes");
                    int iDownloadedAt = CursorUtil.getColumnIndexOrThrow(q, "downloadedAt");
                    int iMimeType = CursorUtil.getColumnIndexOrThrow(q, "mimeType");
                    // getCount presizes the list; a result with no rows returns an empty list, not
                    // null.
                    java.util.ArrayList<DownloadedSong> result = new java.util.ArrayList<>(q.getCount());
                    while (q.moveToNext()) {
                        DownloadedSong item;
                        String _tmpVideoId = q.getString(iVideoId);
                        String _tmpTitle = q.getString(iTitle);
                        String _tmpArtistNames = q.getString(iArtistNames);
                        String _tmpAlbumName = q.getString(iAlbumName);
                        String _tmpThumbnailUrl = q.getString(iThumbnailUrl);
                        String _tmpLocalFilePath = q.getString(iLocalFilePath);
                        int _tmpDurationSeconds = q.getInt(iDurationSeconds);
                        long _tmpFileSizeBytes = q.getLong(iFileSizeBytes);
                        long _tmpDownloadedAt = q.getLong(iDownloadedAt);
                        String _tmpMimeType = q.getString(iMimeType);
                        item = new DownloadedSong(_tmpVideoId, _tmpTitle, _tmpArtistNames, _tmpAlbumName, _tmpThumbnailUrl, _tmpLocalFilePath, _tmpDurationSeconds, _tmpFileSizeBytes, _tmpDownloadedAt, _tmpMimeType);
                        result.add(item);
                    }
                    return result;
                } finally {
                    q.close();
                }
            }
            default: {
                Cursor q = DBUtil.query(dao.database, query, false);
                try {
                    Boolean result;
                    // Only the first row and first column count: a value of 1 or 2 gives true, 0
                    // gives false, and a result with no rows also gives false.
                    if (q.moveToFirst()) {
                        final int _tmp = q.getInt(0);
                        result = _tmp != 0;
                    } else {
                        result = false;
                    }
                    return result;
                } finally {
                    q.close();
                    // Released after the cursor is closed; once back in Room's pool the query must
                    // not be run again, so this callable is single-use for the Boolean kind.
                    query.release();
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Kind 0 keeps its query bound through call() so call() can run again with the same
        // arguments; the other kind has already released its query at the end of call().
        switch (kind) {
            case 0:
                // запрос списка не освобождается в call(), поэтому освобождается здесь
                query.release();
                break;
            default:
                super.finalize();
        }
    }
}
