package app.cache

import com.albelia.app.data.cache.MusicDatabase_Impl

class LocalPlaylistDao(
    val database: MusicDatabase_Impl
) : LocalMediaDao {
    val insertAdapter = CacheInsertAdapter(database, 3)

    val deleteAdapter = CacheSqlStatement(database, 5)

    /**
     * Used by LocalMediaStatusCall kind 0, which binds two strings.
     */
    val updateAdapter = CacheSqlStatement(database, 6)
}
