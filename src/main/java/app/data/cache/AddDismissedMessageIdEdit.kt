package app.data.cache

import androidx.datastore.preferences.core.MutablePreferences
import com.albelia.app.data.local.InAppMessageStore

/**
 * Adds the given message id to the stored comma-separated set of dismissed ids.
 */
class AddDismissedMessageIdEdit(
    private val messageId: String,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        val raw = preferences[InAppMessageStore.DISMISSED_MESSAGE_IDS_KEY].orEmpty()
        // Blank pieces are dropped so an empty stored value, or a stray comma, yields no empty id;
        // the set removes duplicates.
        val ids = raw.split(",")
            .filter { it.isNotBlank() }
            .toMutableSet()
        ids.add(messageId)
        // Set order is kept on rejoin; for example "a,b" plus "a" stays "a,b".
        preferences[InAppMessageStore.DISMISSED_MESSAGE_IDS_KEY] = ids.joinToString(",")
    }
}
