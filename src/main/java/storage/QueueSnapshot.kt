package storage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.albelia.app.data.dto.MusicData

/** The play queue as saved: its songs, the current index and the position in that song. */
data class QueueSnapshot(val queue: List<MusicData>, val index: Int, val positionMs: Long)

/** The one preferences file that holds the saved queue and quick picks. */
val Context.queueDataStore: DataStore<Preferences> by preferencesDataStore(name = "music_queue")
