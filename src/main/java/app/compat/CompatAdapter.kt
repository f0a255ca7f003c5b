/*
 * Hands search suggestion queries to a NewPipe StreamingService's suggestion extractor, whose
 * exceptions reach the caller unchanged.
 */
package app.compat

import org.schabi.newpipe.extractor.StreamingService

/** A streaming service's calls in the form the music repository uses (search suggestions). */
class CompatAdapter(private val service: StreamingService, val version: Int) {
    fun searchSuggestions(query: String): List<String> = service.suggestionExtractor.suggestionList(query)
}
