/*
 * Two insertion-ordered maps hold values and expiry times, and every public method is synchronized
 * on the cache. Files are used only when dir, gson and type are all set. get() falls back to the
 * key's file and reloads both maps, so isFresh(), which calls get(), counts entries found only on
 * disk. put() stamps now plus ttlMs and evicts from the front before it writes the file.
 */
package cache

import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type
import java.security.MessageDigest

/**
 * A keyed cache whose entries are fresh for [ttlMs] after they are put and stay readable (stale)
 * afterwards, holding at most [maxEntries] (the oldest put goes first). With [dir], [gson] and
 * [type] each entry is also written to a file there, so it outlives the process.
 */
class TtlCache<T>(
    private val ttlMs: Long,
    private val maxEntries: Int,
    private val dir: File? = null,
    private val gson: Gson? = null,
    private val type: Type? = null
) {
    val values: MutableMap<String, T> = LinkedHashMap()
    val expiresAt: MutableMap<String, Long> = LinkedHashMap()

    private val persistent get() = dir != null && gson != null && type != null

    private fun fileOf(key: String): File {
        // The file name is the key's SHA-1 as 40 hex characters, so any key gives a fixed-length,
        // valid file name.
        val name = MessageDigest.getInstance("SHA-1").digest(key.toByteArray())
            .joinToString("") { "%02x".format(it) }
        return File(dir, "$name.json")
    }

    @Synchronized
    fun get(key: String): T? {
        values[key]?.let { return it }
        if (!persistent) return null
        val file = fileOf(key)
        if (!file.exists()) return null
        return runCatching {
            // A file holds the expiry on its first line and the JSON after it. A missing or
            // unparsable part makes get() return null.
            val lines = file.readText().split('\n', limit = 2)
            val value: T = gson!!.fromJson(lines[1], type) ?: return null
            values[key] = value
            expiresAt[key] = lines[0].toLong()
            value
        }.getOrNull()
    }

    @Synchronized
    fun isFresh(key: String): Boolean {
        if (get(key) == null) return false
        return (expiresAt[key] ?: 0L) > System.currentTimeMillis()
    }

    @Synchronized
    fun put(value: T, key: String) {
        // Removing first moves a re-put key to the end, so the front is always the oldest put.
        // With maxEntries 2, putting a, b, a, c evicts b.
        values.remove(key)
        values[key] = value
        val expiry = System.currentTimeMillis() + ttlMs
        expiresAt[key] = expiry
        while (values.size > maxEntries) remove(values.keys.first())
        if (persistent) runCatching {
            dir!!.mkdirs()
            fileOf(key).writeText("$expiry\n" + gson!!.toJson(value, type))
        }
    }

    @Synchronized
    fun remove(key: String) {
        values.remove(key)
        expiresAt.remove(key)
        if (persistent) fileOf(key).delete()
    }

    @Synchronized
    fun clear() {
        values.clear()
        expiresAt.clear()
        // Deletes every file in dir, whatever put it there.
        if (persistent) dir!!.listFiles()?.forEach { it.delete() }
    }
}
