package player

/** The YouTube home's two lists: the topic feed, and trending (which search results also show in). */
enum class FeedTab { HOME, TRENDING }
