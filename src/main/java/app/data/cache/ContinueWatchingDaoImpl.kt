package app.data.cache

import androidx.room.EntityInsertionAdapter
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.albelia.app.data.local.ContinueWatchingDatabase_Impl

/**
 * Room-style DAO over the continue_watching table; the statements are built once here and shared
 * across calls.
 */
class ContinueWatchingDaoImpl(
    private val database: ContinueWatchingDatabase_Impl,
) : ContinueWatchingDao {
    private val __insertionAdapterOfContinueWatchingEntry: EntityInsertionAdapter<ContinueWatchingEntry>

    private val __preparedStmtOfClearAll: SharedSQLiteStatement

    private val __preparedStmtOfUpdatePosition: SharedSQLiteStatement

    private val __preparedStmtOfTouch: SharedSQLiteStatement

    init {
        this.__insertionAdapterOfContinueWatchingEntry = object :
            EntityInsertionAdapter<ContinueWatchingEntry>(database) {
            // INSERT OR REPLACE makes saving an entry with an existing subjectId overwrite that
            // row, so each subject keeps one resume point.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `continue_watching` (`subjectId`,`title`,`coverUrl`,`genre`,`subjectType`,`lastSeason`,`lastEpisode`,`lastEpisodeTitle`,`lastPositionMs`,`durationMs`,`lastResolution`,`totalEpisodes`,`savedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Placeholder indexes are 1-based and must follow the column order in the query above;
            // reordering either one misassigns values.
            protected override fun bind(statement: SupportSQLiteStatement, entity: ContinueWatchingEntry) {
                statement.bindString(1, entity.subjectId)
                statement.bindString(2, entity.title)
                statement.bindString(3, entity.coverUrl)
                val _tmpGenre: String? = entity.genre
                // Nullable columns need an explicit bindNull, since bindString does not take null.
                if (_tmpGenre == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, _tmpGenre)
                }
                statement.bindLong(5, entity.subjectType.toLong())
                statement.bindLong(6, entity.lastSeason.toLong())
                statement.bindLong(7, entity.lastEpisode.toLong())
                val _tmpLastEpisodeTitle: String? = entity.lastEpisodeTitle
                if (_tmpLastEpisodeTitle == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, _tmpLastEpisodeTitle)
                }
                statement.bindLong(9, entity.lastPositionMs)
                statement.bindLong(10, entity.durationMs)
                statement.bindLong(11, entity.lastResolution.toLong())
                statement.bindLong(12, entity.totalEpisodes.toLong())
                statement.bindLong(13, entity.savedAt)
                statement.bindLong(14, entity.updatedAt)
            }
        }
        this.__preparedStmtOfClearAll = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String = "DELETE FROM continue_watching"
        }
        this.__preparedStmtOfUpdatePosition = object : SharedSQLiteStatement(database) {
            // Only updates the row when season and episode still match, so a stale position report
            // for another episode changes nothing.
            public override fun createQuery(): String =
                "UPDATE continue_watching\n                   SET lastPositionMs = ?, durationMs = ?, updatedAt = ?\n                 WHERE subjectId = ? AND lastSeason = ? AND lastEpisode = ?"
        }
        this.__preparedStmtOfTouch = object : SharedSQLiteStatement(database) {
            // Refreshes updatedAt alone, leaving the saved position untouched.
            public override fun createQuery(): String =
                "UPDATE continue_watching SET updatedAt = ? WHERE subjectId = ?"
        }
    }
}
