/*
 * Contract for local_media: a live Flow and a one-shot list of the indexed files, an insert, and
 * rename and delete by id.
 */
package app.cache

/** Local audio and video files indexed in the music library (table local_media). */
interface LocalMediaDao {
    fun observeLocalMedia(): kotlinx.coroutines.flow.Flow<List<LocalMedia>>
    suspend fun getAllLocalMedia(): List<LocalMedia>
    suspend fun insertLocalMedia(media: LocalMedia)
    suspend fun renameLocalMedia(id: String, title: String): Boolean
    suspend fun deleteLocalMedia(id: String): Boolean
}
