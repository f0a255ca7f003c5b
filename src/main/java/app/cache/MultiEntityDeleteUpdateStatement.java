/*
 * Supplies the SQL text for one of many fixed DELETE or UPDATE statements over the cache,
 * download, playlist, watch-progress and status tables, chosen by an integer code given at
 * construction. Room's SharedSQLiteStatement compiles the text returned by createQuery and reuses
 * it, so each code needs its own instance. Callers bind the ? placeholders in the order they
 * appear in the chosen query.
 */
package app.cache;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MultiEntityDeleteUpdateStatement extends SharedSQLiteStatement {
    // Selects which delete/update statement this instance provides.
    public final int queryType;

    /** The superclass reads the query only when the statement is first used. */
    public MultiEntityDeleteUpdateStatement(RoomDatabase database, int queryType) {
        super(database);
        // This assignment runs after super returns, and it is still in time because createQuery is
        // not called until the statement is first acquired.
        this.queryType = queryType;
    }

    @Override
    public final String createQuery() {
        // Codes 0 to 23 each map to one query. Any other code, negatives included, falls to
        // default and clears every status_cache row.
        switch (this.queryType) {
            case 0:
                return "DELETE FROM api_cache WHERE cacheKey = ?";
            case 1:
                return "DELETE FROM api_cache WHERE type = ?";
            case 2:
                // Bind the current time here: an entry cached at 1000 with ttlMs 500 expires at
                // 1500, so binding 1600 deletes it while binding 1400 keeps it.
                return "DELETE FROM api_cache WHERE (cachedAt + ttlMs) < ?";
            case 3:
                return "DELETE FROM downloaded_songs WHERE videoId = ?";
            case 4:
                return "DELETE FROM liked_songs WHERE videoId = ?";
            case 5:
                return "DELETE FROM local_media WHERE id = ?";
            case 6:
                return "UPDATE local_media SET title = ? WHERE id = ?";
            case 7:
                return "DELETE FROM local_playlist_songs WHERE playlistId = ? AND videoId = ?";
            case 8:
                return "UPDATE local_playlist_songs SET sort_order = ? WHERE id = ?";
            case 9:
                return "DELETE FROM stream_cache WHERE videoId = ?";
            case 10:
                return "DELETE FROM stream_cache WHERE cachedAt < ?";
            case 11:
                return "UPDATE downloads SET status = ?, progress = ?, downloadedBytes = ?, totalBytes = ? WHERE downloadId = ?";
            case 12:
                // retryCount is raised inside SQL, so callers bind only status, errorMessage and
                // downloadId, in that order.
                return "UPDATE downloads SET status = ?, errorMessage = ?, retryCount = retryCount + 1 WHERE downloadId = ?";
            case 13:
                // progress is fixed at 100 in the text, leaving four values to bind: status,
                // completedAt, totalBytes, then downloadId.
                return "UPDATE downloads SET status = ?, completedAt = ?, progress = 100, totalBytes = ? WHERE downloadId = ?";
            case 14:
                return "UPDATE downloads SET status = ? WHERE downloadId = ?";
            case 15:
                return "UPDATE downloads SET url = ? WHERE downloadId = ?";
            case 16:
                return "DELETE FROM downloads WHERE downloadId = ?";
            case 17:
                return "DELETE FROM continue_watching WHERE subjectId = ?";
            case 18:
                return "DELETE FROM continue_watching";
            case 19:
                // Eight placeholders, bound in order from lastSeason through updatedAt, with
                // subjectId last.
                return "UPDATE continue_watching\n           SET lastSeason = ?, lastEpisode = ?,\n               lastEpisodeTitle = ?,\n               lastPositionMs = ?, durationMs = ?,\n               lastResolution = ?,\n               updatedAt = ?\n           WHERE subjectId = ?";
            case 20:
                return "DELETE FROM saved_shorts WHERE subjectId = ?";
            case 21:
                return "UPDATE saved_shorts SET lastEpisode = ?, lastPositionMs = ?, updatedAt = ? WHERE subjectId = ?";
            case 22:
                return "DELETE FROM status_cache WHERE instance = ?";
            case 23:
                return "DELETE FROM status_cache WHERE cachedAt < ?";
            default:
                return "DELETE FROM status_cache";
        }
    }
}
