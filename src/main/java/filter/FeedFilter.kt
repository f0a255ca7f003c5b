package filter

/** What the user hides from the YouTube lists (kept by FilterPreferencesStore): shorts (60 seconds or less). */
data class FeedFilter(
    val hideShorts: Boolean = false,
)
