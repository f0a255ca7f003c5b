/*
 * Writes one DownloadTask into the downloads table through Room's insertion machinery. createQuery
 * supplies an INSERT OR REPLACE statement with 21 placeholders, and bind fills them from the
 * task's fields in the same column order, storing enums by constant name and the Boolean as 1 or
 * 0.
 */
package app.download

import androidx.room.EntityInsertionAdapter
import androidx.sqlite.db.SupportSQLiteStatement
import com.albelia.app.data.download.DownloadDatabase_Impl

class DownloadInsertionAdapter(
    val dao: DownloadDaoImpl,
    database: DownloadDatabase_Impl
) : EntityInsertionAdapter<Any?>(database) {

    override fun bind(statement: SupportSQLiteStatement, item: Any?) {
        // Items arrive as Any? and are cast here, so passing anything other than a DownloadTask
        // fails with ClassCastException before any value is bound.
        val entity = item as DownloadTask
        statement.bindString(1, entity.downloadId)
        statement.bindString(2, entity.videoId)
        statement.bindString(3, entity.title)
        statement.bindString(4, entity.artistNames)
        statement.bindString(5, entity.thumbnailUrl)
        statement.bindString(6, entity.url)
        statement.bindString(7, entity.audioUrl)
        statement.bindString(8, entity.filePath)
        val fileTypeConverter = this.dao.__fileTypeConverter
        statement.bindString(9, entity.fileType.name)
        statement.bindString(10, entity.mimeType)
        statement.bindString(11, entity.resolution)
        // true is stored as 1 and false as 0; the readers in DownloadQueryCallable turn any
        // nonzero value back into true.
        statement.bindLong(12, if (entity.needsMuxing) 1L else 0L)
        statement.bindString(13, entity.status.name)
        statement.bindLong(14, entity.progress.toLong())
        statement.bindLong(15, entity.downloadedBytes)
        statement.bindLong(16, entity.totalBytes)
        val errorMessage = entity.errorMessage
        // errorMessage, workerId and completedAt are the only nullable fields, and each writes an
        // explicit SQL NULL when absent.
        if (errorMessage == null) {
            statement.bindNull(17)
        } else {
            statement.bindString(17, errorMessage)
        }
        statement.bindLong(18, entity.retryCount.toLong())
        val workerId = entity.workerId
        if (workerId == null) {
            statement.bindNull(19)
        } else {
            statement.bindString(19, workerId)
        }
        statement.bindLong(20, entity.timestamp)
        val completedAt = entity.completedAt
        if (completedAt == null) {
            statement.bindNull(21)
        } else {
            statement.bindLong(21, completedAt)
        }
    }

    override fun createQuery(): String {
        // Placeholder i fills the i-th listed column, so bind's indices 1 to 21 must keep this
        // order. OR REPLACE turns a key conflict into a replacement of the existing row rather
        // than a failure.
        return "INSERT OR REPLACE INTO `downloads` (`downloadId`,`videoId`,`title`,`artistNames`,`thumbnailUrl`,`url`,`audioUrl`,`filePath`,`fileType`,`mimeType`,`resolution`,`needsMuxing`,`status`,`progress`,`downloadedBytes`,`totalBytes`,`errorMessage`,`retryCount`,`workerId`,`timestamp`,`completedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
    }
}
