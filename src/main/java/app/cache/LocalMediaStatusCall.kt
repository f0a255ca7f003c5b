/*
 * Runs one write against a Room database as a Callable. Each constructor sets a kind and stores a
 * DAO and two arguments. call() then acquires that DAO's shared statement, binds the arguments and
 * executes it inside a transaction. Kind 0 uses a local playlist DAO, and kinds 1 and 2 use a
 * download DAO. The statement goes back to its SharedSQLiteStatement once the transaction ends,
 * whether or not the update threw.
 */
package app.cache

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.download.DownloadDaoImpl
import app.download.DownloadStatus
import java.util.concurrent.Callable

class LocalMediaStatusCall : Callable<Any> {
    // 0: playlist update, 1: download error update, 2: download status update
    val kind: Int
    val dao: Any
    /**
     * What text and value hold depends on the kind, so read them together with the branch in
     * call() that binds them.
     */
    val text: String?
    val value: Any

    constructor(dao: LocalPlaylistDao, text: String, value: String) {
        kind = 0
        this.dao = dao
        this.text = text
        this.value = value
    }

    constructor(dao: DownloadDaoImpl, errorMessage: String?, mediaId: String) {
        kind = 1
        this.dao = dao
        this.text = errorMessage
        this.value = mediaId
    }

    constructor(dao: DownloadDaoImpl, status: DownloadStatus, mediaId: String) {
        kind = 2
        this.dao = dao
        // Unlike kind 1, this constructor puts the media id in text and the status in value, which
        // matches the binds in the else branch.
        this.value = status
        this.text = mediaId
    }

    override fun call(): Any {
        val sharedStatement: SharedSQLiteStatement
        val database: RoomDatabase
        val statement: SupportSQLiteStatement
        when (kind) {
            0 -> {
                val playlistDao = dao as LocalPlaylistDao
                database = playlistDao.database
                sharedStatement = playlistDao.updateAdapter
                statement = sharedStatement.acquire()
                statement.bindString(1, text!!)
                statement.bindString(2, value as String)
            }
            1 -> {
                val downloadDao = dao as DownloadDaoImpl
                sharedStatement = downloadDao.errorUpdateStatement
                database = downloadDao.database
                statement = sharedStatement.acquire()
                // Kind 1 always writes the ERROR status. The message goes to parameter 2, or SQL
                // NULL when it is absent, and the media id goes to parameter 3.
                statement.bindString(1, DownloadStatus.ERROR.name)
                val errorMessage = text
                if (errorMessage == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindString(2, errorMessage)
                }
                statement.bindString(3, value as String)
            }
            else -> {
                val downloadDao = dao as DownloadDaoImpl
                sharedStatement = downloadDao.statusUpdateStatement
                database = downloadDao.database
                statement = sharedStatement.acquire()
                statement.bindString(1, (value as DownloadStatus).name)
                statement.bindString(2, text!!)
            }
        }
        // Binding happens before the transaction opens, and the outer finally returns the
        // statement so it can be reused even if the update fails.
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                // If success is not marked, endTransaction rolls back the update.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }
        // No row count is returned; Unit only satisfies Callable<Any>.
        return Unit
    }
}
