/*
 * Applies one status update to a download row through the DAO's shared prepared statement, inside
 * a transaction, and returns Unit. The statement is acquired, bound, executed, and always handed
 * back to its holder in the outer finally block.
 */
package app.download

import androidx.room.RoomDatabase
import java.util.concurrent.Callable

class DownloadStatusUpdater(
    val dao: DownloadDaoImpl,
    val updatedStatus: DownloadStatus,
    val progress: Int,
    val updatedTimestamp: Long,
    val totalBytes: Long,
    val downloadId: String
) : Callable<Any> {

    override fun call(): Any {
        val downloadDaoImpl = this.dao
        val sharedSQLiteStatement = downloadDaoImpl.preparedStmtOfUpdateStatus
        val roomDatabase2: RoomDatabase = downloadDaoImpl.database
        val supportSQLiteStatementAcquire = sharedSQLiteStatement.acquire()
        val downloadStatus = this.updatedStatus
        supportSQLiteStatementAcquire.bindString(1, downloadStatus.name)
        supportSQLiteStatementAcquire.bindLong(2, this.progress.toLong())
        supportSQLiteStatementAcquire.bindLong(3, this.updatedTimestamp)
        supportSQLiteStatementAcquire.bindLong(4, this.totalBytes)
        // downloadId fills the fifth placeholder, after status, progress, timestamp and
        // totalBytes.
        supportSQLiteStatementAcquire.bindString(5, this.downloadId)
        try {
            roomDatabase2.beginTransaction()
            try {
                supportSQLiteStatementAcquire.executeUpdateDelete()
                // Without this mark, endTransaction rolls the update back; an exception from
                // executeUpdateDelete skips it.
                roomDatabase2.setTransactionSuccessful()
                return Unit
            } finally {
                roomDatabase2.endTransaction()
            }
        } finally {
            sharedSQLiteStatement.release(supportSQLiteStatementAcquire)
        }
    }
}
