/*
 * Writes one download's status and byte counts by binding four values into the DAO's shared
 * prepared statement and running it inside a database transaction.
 */
package app.download

import java.util.concurrent.Callable

class UpdateStatusCallable(
    private val dao: DownloadDaoImpl,
    private val status: DownloadStatus,
    private val downloadedBytes: Long,
    private val totalBytes: Long,
    private val downloadId: String
) : Callable<Unit> {
    override fun call() {
        val _stmt = dao.__preparedStmtOfUpdateStatus.acquire()
        var _argIndex = 1
        // The enum is bound as the string that RoomTypeConverters produces for it.
        val __converted = RoomTypeConverters.fromDownloadStatus(status)
        _stmt.bindString(_argIndex, __converted)
        _argIndex = 2
        _stmt.bindLong(_argIndex, downloadedBytes)
        _argIndex = 3
        _stmt.bindLong(_argIndex, totalBytes)
        _argIndex = 4
        _stmt.bindString(_argIndex, downloadId)
        try {
            // endTransaction commits only if setTransactionSuccessful was reached; if the update
            // throws, the change is rolled back.
            dao.database.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                dao.database.setTransactionSuccessful()
            } finally {
                dao.database.endTransaction()
            }
        } finally {
            // Released on every path, including failures, so the statement is always handed back
            // to the DAO.
            dao.__preparedStmtOfUpdateStatus.release(_stmt)
        }
    }
}
