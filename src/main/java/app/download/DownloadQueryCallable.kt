/*
 * Runs a prepared Room query against the DAO's database and maps each cursor row into a
 * DownloadTask, reading all 21 columns by name. Each of the three branches of call opens its own
 * cursor, looks up the column indexes, builds the result and closes the cursor in a finally block.
 * The mode fixed at construction selects a list or a single nullable task. It also decides whether
 * call or finalize releases the query.
 */
package app.download

import android.database.Cursor
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as queryDatabase
import java.util.concurrent.Callable

/**
 * Reads download rows. Mode 0 returns all rows and keeps the query for later runs,
 * mode 1 returns the first row or null, any other mode returns all rows;
 * modes other than 0 release the query after reading.
 */
class DownloadQueryCallable(
    val dao: DownloadDaoImpl,
    val query: RoomSQLiteQuery,
    val mode: Int
) : Callable<Any?> {

    /**
     * As a finalizer this runs at most once, after the object becomes unreachable, and may never
     * run, so a mode-0 query stays held until then. For every other mode, call has already
     * released the query in its finally block, so nothing is released here.
     */
    fun finalize() {
        when (this.mode) {
            // Mode 0 is rerun on demand, so its query is only released once this object is collected.
            0 -> this.query.release()
            else -> {}
        }
    }

    /**
     * For modes other than 0, call must run at most once, because its finally block releases the
     * query after the first run; in mode 0 the same query may be run again on each call. The
     * result is typed Any?, so callers cast it to a list or to DownloadTask? according to the
     * mode.
     */
    override fun call(): Any? {
        when (this.mode) {
            0 -> {
                // The last argument is the cancellation signal; passing null means this read
                // cannot be cancelled through one.
                val cursorQuery: Cursor = queryDatabase(this.dao.database, this.query, false, null)
                try {
                    // Indexes are looked up by name rather than by position, so the query's column
                    // order does not matter. If any of the 21 names is missing from the result,
                    // getColumnIndexOrThrow throws before any row is read, and the cursor is still
                    // closed.
                    val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "downloadId")
                    val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "videoId")
                    val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "title")
                    val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "artistNames")
                    val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "thumbnailUrl")
                    val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "url")
                    val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "audioUrl")
                    val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "filePath")
                    val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "fileType")
                    val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "mimeType")
                    val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "resolution")
                    val columnIndexOrThrow12 = getColumnIndexOrThrow(cursorQuery, "needsMuxing")
                    val columnIndexOrThrow13 = getColumnIndexOrThrow(cursorQuery, "status")
                    val columnIndexOrThrow14 = getColumnIndexOrThrow(cursorQuery, "progress")
                    val columnIndexOrThrow15 = getColumnIndexOrThrow(cursorQuery, "downloadedBytes")
                    val columnIndexOrThrow16 = getColumnIndexOrThrow(cursorQuery, "totalBytes")
                    val columnIndexOrThrow17 = getColumnIndexOrThrow(cursorQuery, "errorMessage")
                    val columnIndexOrThrow18 = getColumnIndexOrThrow(cursorQuery, "retryCount")
                    val columnIndexOrThrow19 = getColumnIndexOrThrow(cursorQuery, "workerId")
                    val columnIndexOrThrow20 = getColumnIndexOrThrow(cursorQuery, "timestamp")
                    val columnIndexOrThrow21 = getColumnIndexOrThrow(cursorQuery, "completedAt")
                    val count = cursorQuery.count
                    // The list is sized to the row count up front; a result with 0 rows yields an
                    // empty list, never null.
                    val arrayList = ArrayList<DownloadTask>(count)
                    // The cursor starts before the first row, so moveToNext visits each row
                    // exactly once, in the order the query returned them.
                    while (cursorQuery.moveToNext()) {
                        // fileType and status are stored as constant names, and valueOf throws
                        // IllegalArgumentException for any other text. For needsMuxing a stored 1
                        // gives true and 0 gives false. Only errorMessage, workerId and
                        // completedAt are checked with isNull and can come back as null. The
                        // constructor arguments are positional, so they must follow DownloadTask's
                        // parameter order.
                        arrayList.add(DownloadTask(cursorQuery.getString(columnIndexOrThrow), cursorQuery.getString(columnIndexOrThrow2), cursorQuery.getString(columnIndexOrThrow3), cursorQuery.getString(columnIndexOrThrow4), cursorQuery.getString(columnIndexOrThrow5), cursorQuery.getString(columnIndexOrThrow6), cursorQuery.getString(columnIndexOrThrow7), cursorQuery.getString(columnIndexOrThrow8), DownloadFileType.valueOf(cursorQuery.getString(columnIndexOrThrow9)), cursorQuery.getString(columnIndexOrThrow10), cursorQuery.getString(columnIndexOrThrow11), cursorQuery.getInt(columnIndexOrThrow12) != 0, DownloadStatus.valueOf(cursorQuery.getString(columnIndexOrThrow13)), cursorQuery.getInt(columnIndexOrThrow14), cursorQuery.getLong(columnIndexOrThrow15), cursorQuery.getLong(columnIndexOrThrow16), if (cursorQuery.isNull(columnIndexOrThrow17)) null else cursorQuery.getString(columnIndexOrThrow17), cursorQuery.getInt(columnIndexOrThrow18), if (cursorQuery.isNull(columnIndexOrThrow19)) null else cursorQuery.getString(columnIndexOrThrow19), cursorQuery.getLong(columnIndexOrThrow20), if (cursorQuery.isNull(columnIndexOrThrow21)) null else cursorQuery.getLong(columnIndexOrThrow21)))
                    }
                    return arrayList
                } finally {
                    // The cursor is closed both on return and on any exception, while the query
                    // itself is left unreleased so it can be run again.
                    cursorQuery.close()
                }
            }
            // Single-row branch: only the first row is read, and any further rows are ignored.
            1 -> {
                val cursorQuery2: Cursor = queryDatabase(this.dao.database, this.query, false, null)
                try {
                    val columnIndexOrThrow23 = getColumnIndexOrThrow(cursorQuery2, "downloadId")
                    val columnIndexOrThrow24 = getColumnIndexOrThrow(cursorQuery2, "videoId")
                    val columnIndexOrThrow25 = getColumnIndexOrThrow(cursorQuery2, "title")
                    val columnIndexOrThrow26 = getColumnIndexOrThrow(cursorQuery2, "artistNames")
                    val columnIndexOrThrow27 = getColumnIndexOrThrow(cursorQuery2, "thumbnailUrl")
                    val columnIndexOrThrow28 = getColumnIndexOrThrow(cursorQuery2, "url")
                    val columnIndexOrThrow29 = getColumnIndexOrThrow(cursorQuery2, "audioUrl")
                    val columnIndexOrThrow30 = getColumnIndexOrThrow(cursorQuery2, "filePath")
                    val columnIndexOrThrow31 = getColumnIndexOrThrow(cursorQuery2, "fileType")
                    val columnIndexOrThrow32 = getColumnIndexOrThrow(cursorQuery2, "mimeType")
                    val columnIndexOrThrow33 = getColumnIndexOrThrow(cursorQuery2, "resolution")
                    val columnIndexOrThrow34 = getColumnIndexOrThrow(cursorQuery2, "needsMuxing")
                    val columnIndexOrThrow35 = getColumnIndexOrThrow(cursorQuery2, "status")
                    val columnIndexOrThrow36 = getColumnIndexOrThrow(cursorQuery2, "progress")
                    val columnIndexOrThrow37 = getColumnIndexOrThrow(cursorQuery2, "downloadedBytes")
                    val columnIndexOrThrow38 = getColumnIndexOrThrow(cursorQuery2, "totalBytes")
                    val columnIndexOrThrow39 = getColumnIndexOrThrow(cursorQuery2, "errorMessage")
                    val columnIndexOrThrow40 = getColumnIndexOrThrow(cursorQuery2, "retryCount")
                    val columnIndexOrThrow41 = getColumnIndexOrThrow(cursorQuery2, "workerId")
                    val columnIndexOrThrow42 = getColumnIndexOrThrow(cursorQuery2, "timestamp")
                    val columnIndexOrThrow43 = getColumnIndexOrThrow(cursorQuery2, "completedAt")
                    // Stays null when the result is empty, so an empty query returns null rather
                    // than throwing.
                    var downloadTask: DownloadTask? = null
                    // Holds completedAt and is assigned only when that column is non-NULL, so a
                    // NULL column leaves it null.
                    var lValueOf2: Long? = null
                    // moveToFirst returns false for an empty result, which skips the whole
                    // construction.
                    if (cursorQuery2.moveToFirst()) {
                        val string = cursorQuery2.getString(columnIndexOrThrow23)
                        val string2 = cursorQuery2.getString(columnIndexOrThrow24)
                        val string3 = cursorQuery2.getString(columnIndexOrThrow25)
                        val string4 = cursorQuery2.getString(columnIndexOrThrow26)
                        val string5 = cursorQuery2.getString(columnIndexOrThrow27)
                        val string6 = cursorQuery2.getString(columnIndexOrThrow28)
                        val string7 = cursorQuery2.getString(columnIndexOrThrow29)
                        val string8 = cursorQuery2.getString(columnIndexOrThrow30)
                        // The stored text must equal a DownloadFileType constant name exactly, as
                        // bind wrote it with name. Unknown text throws, and the finally block
                        // below still closes the cursor and releases the query.
                        val downloadFileType = DownloadFileType.valueOf(cursorQuery2.getString(columnIndexOrThrow31))
                        val string9 = cursorQuery2.getString(columnIndexOrThrow32)
                        val string10 = cursorQuery2.getString(columnIndexOrThrow33)
                        // Any nonzero stored value counts as true, matching the 1 or 0 written by
                        // the insertion adapter.
                        val z = cursorQuery2.getInt(columnIndexOrThrow34) != 0
                        val downloadStatus = DownloadStatus.valueOf(cursorQuery2.getString(columnIndexOrThrow35))
                        val i = cursorQuery2.getInt(columnIndexOrThrow36)
                        val j = cursorQuery2.getLong(columnIndexOrThrow37)
                        val j2 = cursorQuery2.getLong(columnIndexOrThrow38)
                        // errorMessage and workerId follow the same rule: a NULL column becomes
                        // null, and any text is kept as it is.
                        val string11 = if (cursorQuery2.isNull(columnIndexOrThrow39)) null else cursorQuery2.getString(columnIndexOrThrow39)
                        val i2 = cursorQuery2.getInt(columnIndexOrThrow40)
                        val string12 = if (cursorQuery2.isNull(columnIndexOrThrow41)) null else cursorQuery2.getString(columnIndexOrThrow41)
                        val j3 = cursorQuery2.getLong(columnIndexOrThrow42)
                        if (!cursorQuery2.isNull(columnIndexOrThrow43)) {
                            lValueOf2 = cursorQuery2.getLong(columnIndexOrThrow43)
                        }
                        // The arguments are positional, in the same order as the list branches; a
                        // change to DownloadTask's constructor must be made in all three branches.
                        downloadTask = DownloadTask(string, string2, string3, string4, string5, string6, string7, string8, downloadFileType, string9, string10, z, downloadStatus, i, j, j2, string11, i2, string12, j3, lValueOf2)
                    }
                    // The result is either a fully built task or null, and callers must cast the
                    // Any? to DownloadTask?.
                    return downloadTask
                } finally {
                    // The cursor is closed before the query is released. Both steps happen even
                    // when mapping throws, for example when a status column holds text that is not
                    // a DownloadStatus constant.
                    cursorQuery2.close()
                    this.query.release()
                }
            }
            else -> {
                // Fallback for every mode other than 0 and 1: it uses the same list mapping as
                // mode 0, but the query is released afterwards.
                val cursorQuery3: Cursor = queryDatabase(this.dao.database, this.query, false, null)
                try {
                    val columnIndexOrThrow44 = getColumnIndexOrThrow(cursorQuery3, "downloadId")
                    val columnIndexOrThrow45 = getColumnIndexOrThrow(cursorQuery3, "videoId")
                    val columnIndexOrThrow46 = getColumnIndexOrThrow(cursorQuery3, "title")
                    val columnIndexOrThrow47 = getColumnIndexOrThrow(cursorQuery3, "artistNames")
                    val columnIndexOrThrow48 = getColumnIndexOrThrow(cursorQuery3, "thumbnailUrl")
                    val columnIndexOrThrow49 = getColumnIndexOrThrow(cursorQuery3, "url")
                    val columnIndexOrThrow50 = getColumnIndexOrThrow(cursorQuery3, "audioUrl")
                    val columnIndexOrThrow51 = getColumnIndexOrThrow(cursorQuery3, "filePath")
                    val columnIndexOrThrow52 = getColumnIndexOrThrow(cursorQuery3, "fileType")
                    val columnIndexOrThrow53 = getColumnIndexOrThrow(cursorQuery3, "mimeType")
                    val columnIndexOrThrow54 = getColumnIndexOrThrow(cursorQuery3, "resolution")
                    val columnIndexOrThrow55 = getColumnIndexOrThrow(cursorQuery3, "needsMuxing")
                    val columnIndexOrThrow56 = getColumnIndexOrThrow(cursorQuery3, "status")
                    val columnIndexOrThrow57 = getColumnIndexOrThrow(cursorQuery3, "progress")
                    val columnIndexOrThrow58 = getColumnIndexOrThrow(cursorQuery3, "downloadedBytes")
                    val columnIndexOrThrow59 = getColumnIndexOrThrow(cursorQuery3, "totalBytes")
                    val columnIndexOrThrow60 = getColumnIndexOrThrow(cursorQuery3, "errorMessage")
                    val columnIndexOrThrow61 = getColumnIndexOrThrow(cursorQuery3, "retryCount")
                    val columnIndexOrThrow62 = getColumnIndexOrThrow(cursorQuery3, "workerId")
                    val columnIndexOrThrow63 = getColumnIndexOrThrow(cursorQuery3, "timestamp")
                    val columnIndexOrThrow64 = getColumnIndexOrThrow(cursorQuery3, "completedAt")
                    // Sized from the row count, so a result with 0 rows returns an empty list.
                    val count2 = cursorQuery3.count
                    val arrayList2 = ArrayList<DownloadTask>(count2)
                    while (cursorQuery3.moveToNext()) {
                        // Same column mapping as mode 0, including the enum lookups that throw on
                        // unknown names and the three nullable columns.
                        arrayList2.add(DownloadTask(cursorQuery3.getString(columnIndexOrThrow44), cursorQuery3.getString(columnIndexOrThrow45), cursorQuery3.getString(columnIndexOrThrow46), cursorQuery3.getString(columnIndexOrThrow47), cursorQuery3.getString(columnIndexOrThrow48), cursorQuery3.getString(columnIndexOrThrow49), cursorQuery3.getString(columnIndexOrThrow50), cursorQuery3.getString(columnIndexOrThrow51), DownloadFileType.valueOf(cursorQuery3.getString(columnIndexOrThrow52)), cursorQuery3.getString(columnIndexOrThrow53), cursorQuery3.getString(columnIndexOrThrow54), cursorQuery3.getInt(columnIndexOrThrow55) != 0, DownloadStatus.valueOf(cursorQuery3.getString(columnIndexOrThrow56)), cursorQuery3.getInt(columnIndexOrThrow57), cursorQuery3.getLong(columnIndexOrThrow58), cursorQuery3.getLong(columnIndexOrThrow59), if (cursorQuery3.isNull(columnIndexOrThrow60)) null else cursorQuery3.getString(columnIndexOrThrow60), cursorQuery3.getInt(columnIndexOrThrow61), if (cursorQuery3.isNull(columnIndexOrThrow62)) null else cursorQuery3.getString(columnIndexOrThrow62), cursorQuery3.getLong(columnIndexOrThrow63), if (cursorQuery3.isNull(columnIndexOrThrow64)) null else cursorQuery3.getLong(columnIndexOrThrow64)))
                    }
                    return arrayList2
                } finally {
                    cursorQuery3.close()
                    // Released only after the cursor is closed; from here on this instance's query
                    // must not be run again.
                    this.query.release()
                }
            }
        }
    }
}
