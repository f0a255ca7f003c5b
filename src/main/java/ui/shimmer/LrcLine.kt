package ui.shimmer

/** One line of lyrics at its start time (0 for every line of unsynced lyrics until spread). */
data class LrcLine(val text: String, val translatedText: String?, val timeMs: Long)
