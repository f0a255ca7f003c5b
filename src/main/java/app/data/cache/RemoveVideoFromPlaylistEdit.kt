/*
 * Decodes the stored playlists JSON, drops every video with the given id from the given subject's
 * playlist and writes the whole list back. Other playlists pass through unchanged, and an absent
 * id leaves the list as it was.
 */
package app.data.cache

import androidx.datastore.preferences.core.MutablePreferences
import com.albelia.app.data.local.YoutubePlaylistStore

class RemoveVideoFromPlaylistEdit(
    private val store: YoutubePlaylistStore,
    private val subjectId: String,
    private val videoId: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val current = store.decodePlaylists(preferences[YoutubePlaylistStore.PLAYLISTS_KEY])
        val updated = current.map { playlist ->
            if (playlist.subjectId != subjectId) {
                playlist
            } else {
                playlist.copy(videos = playlist.videos.filter { it.id != videoId })
            }
        }
        preferences[YoutubePlaylistStore.PLAYLISTS_KEY] = store.gson.toJson(updated)
    }
}
