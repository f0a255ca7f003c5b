/*
 * Serves as a FlowCollector that turns each Preferences snapshot into one list and emits it to
 * upstream. The selector picks which of the store's four keys is read. Selectors 0, 1 and 2 map to
 * keyOne, keyTwo and keyThree, and any other value, including negatives, reads keyFour. Each
 * branch repeats the same decode, so a change to parsing has to be made in all four.
 */
package app.cache

import androidx.datastore.preferences.core.Preferences
import com.google.gson.reflect.TypeToken
import com.albelia.app.data.cache.MusicPreferencesDataStore
import kotlinx.coroutines.flow.FlowCollector

// Parses a JSON list stored under one of the store's preference keys; missing or unparsable values become an empty list.
class PreferenceListMapper(private val upstream: FlowCollector<Any?>, private val store: MusicPreferencesDataStore, private val selector: Int) : FlowCollector<Preferences> {
  /**
   * Called once per snapshot, and every path emits exactly one list, so downstream never goes
   * without a value.
   */
  public override suspend fun emit(value: Preferences) {
    val prefs: Preferences = value
    when (selector) {
      0 -> {
        val json: String? = prefs[store.keyOne]
        upstream.emit(
          if (json == null) {
            // An unset key yields an empty list rather than null.
            emptyList<Any>()
          } else {
            // Any exception thrown while decoding falls through to getOrDefault, so malformed JSON
            // such as "not json" produces an empty list.
            runCatching {
              // The anonymous TypeToken subclass keeps the generic List type visible to Gson at
              // runtime; with Any as the element type, Gson builds its default objects, so "[1,2]"
              // becomes [1.0, 2.0].
              val type = object : TypeToken<List<Any>>() {}.type
              // Gson returns null for a JSON null document, which the elvis turns into an empty
              // list.
              store.gson.fromJson<List<Any>>(json, type) ?: emptyList<Any>()
            }.getOrDefault(emptyList<Any>())
          }
        )
      }
      // Same decode as selector 0, reading keyTwo.
      1 -> {
        val json: String? = prefs[store.keyTwo]
        upstream.emit(
          if (json == null) {
            emptyList<Any>()
          } else {
            runCatching {
              val type = object : TypeToken<List<Any>>() {}.type
              store.gson.fromJson<List<Any>>(json, type) ?: emptyList<Any>()
            }.getOrDefault(emptyList<Any>())
          }
        )
      }
      // Same decode, reading keyThree.
      2 -> {
        val json: String? = prefs[store.keyThree]
        upstream.emit(
          if (json == null) {
            emptyList<Any>()
          } else {
            runCatching {
              val type = object : TypeToken<List<Any>>() {}.type
              store.gson.fromJson<List<Any>>(json, type) ?: emptyList<Any>()
            }.getOrDefault(emptyList<Any>())
          }
        )
      }
      else -> {
        // The else branch catches every selector other than 0 to 2.
        val json: String? = prefs[store.keyFour]
        upstream.emit(
          if (json == null) {
            emptyList<Any>()
          } else {
            runCatching {
              val type = object : TypeToken<List<Any>>() {}.type
              store.gson.fromJson<List<Any>>(json, type) ?: emptyList<Any>()
            }.getOrDefault(emptyList<Any>())
          }
        )
      }
    }
  }
}
