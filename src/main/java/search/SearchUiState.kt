package search

import com.albelia.app.data.dto.SearchUserResult

/** Global search: history, suggestions and the results routed by type (users, themes, sounds). */
data class SearchUiState(
    val cachedHistory: List<String> = emptyList(),
    val suggestionResults: List<String> = emptyList(),
    val isSearching: Boolean = false,
    val users: List<SearchUserResult> = emptyList(),
    val themes: List<SearchUserResult> = emptyList(),
    val sounds: List<SearchUserResult> = emptyList(),
    val selectedTab: Int = 0,
    val lastQuery: String? = null,
)
