/*
 * Stateless helpers shared by the YouTube lists: a country fallback, the topic list, and a shorts
 * filter built on parsing clock-style durations.
 */
package player

import com.albelia.app.data.dto.YoutubeVideo
import filter.FeedFilter
import java.util.Locale

/** The YouTube lists' shared rules: the default country, the topics offered, the user's filter. */
object FeedListUtils {
    const val CAT_ALL = "all"
    val CATEGORIES = listOf(CAT_ALL, "trending", "music", "gaming", "sports", "news", "movies", "education", "technology", "entertainment")

    /**
     * Uses the device locale's country, or "US" when the locale has none.
     */
    fun defaultCountry(): String = Locale.getDefault().country.ifBlank { "US" }

    /** Seconds of a "1:02:05" or "2:05" duration; -1 when there is none. */
    fun seconds(duration: String?): Long =
        duration?.split(":")?.map { it.toLongOrNull() ?: return -1 }?.fold(0L) { acc, n -> acc * 60 + n } ?: -1

    /**
     * Removes only videos of 1 to 60 seconds: "0:45" gives 45 and is dropped. A missing or
     * unparsable duration gives -1, and "1:02:05" gives 3725, so both are kept.
     */
    fun applyFilter(videos: List<YoutubeVideo>, filter: FeedFilter): List<YoutubeVideo> =
        if (!filter.hideShorts) videos else videos.filter { seconds(it.duration) !in 1..60 }
}
