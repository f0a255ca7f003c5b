package app.search.ui

/**
 * Action 0 routes the string to the query update; every other value, including negatives, removes
 * it from history.
 */
class SearchQueryHandler(
    private val viewModel: com.albelia.app.presentation.search.SearchViewModel,
    private val action: Int
) : (String) -> Unit {
    // 0 updates the query, any other value removes the entry from the history
    override fun invoke(q: String) = when (action) {
        0 -> viewModel.onSearchQueryChange(q)
        else -> viewModel.removeSearchHistory(q)
    }
}
