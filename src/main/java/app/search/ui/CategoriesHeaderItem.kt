/*
 * Supplies the Categories header as lazy-list item content, passing SearchSectionHeader the
 * categories count read from the shared state at each composition.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class CategoriesHeaderItem(
    private val state: State<SearchUiState>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SearchSectionHeader("Categories", state.value.categories.size)
    }
}
