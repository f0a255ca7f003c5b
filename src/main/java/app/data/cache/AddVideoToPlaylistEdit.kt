/*
 * Decodes the stored playlists JSON, appends one video to the given subject's playlist and writes
 * the whole list back. Its signature matches a DataStore preferences edit transform.
 */
package app.data.cache

import androidx.datastore.preferences.core.MutablePreferences
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.data.local.YoutubePlaylistStore

class AddVideoToPlaylistEdit(
    private val store: YoutubePlaylistStore,
    private val subjectId: String,
    private val video: YoutubeVideo,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = store.decodePlaylists(preferences[YoutubePlaylistStore.PLAYLISTS_KEY])
        val updated = current.map { playlist ->
            if (playlist.subjectId != subjectId || playlist.videos.any { it.id == video.id }) {
                playlist
            } else {
                playlist.copy(videos = playlist.videos + video)
            }
        }
        preferences[YoutubePlaylistStore.PLAYLISTS_KEY] = store.gson.toJson(updated)
    }
}
