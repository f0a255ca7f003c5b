/*
 * Supplies the Top on App header as lazy-list item content, passing SearchSectionHeader the
 * topOnApp count read from the shared state at each composition.
 */
package app.search.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

class TopOnAppHeaderItem(
    private val state: State<SearchUiState>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        SearchSectionHeader("Top on App", state.value.topOnApp.size)
    }
}
