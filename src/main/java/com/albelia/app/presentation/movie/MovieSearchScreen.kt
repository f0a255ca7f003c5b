package com.albelia.app.presentation.movie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.presentation.movie.LoadingIndicatorItem
import com.albelia.app.data.dto.MovieSubject
import theme.AppColors

/**
 * Movie search: the query (searched as it is typed, after a pause), Search to submit it into the
 * recent searches, the results with more pages; with no query, recent searches and the
 * recommendations.
 */
@Composable
fun MovieSearchScreen(
    onBack: () -> Unit,
    onOpenSubject: (MovieSubject) -> Unit,
    viewModel: MovieSearchViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val recent by viewModel.recentSearches.collectAsState()
    MoviePage("Search movies", onBack) {
        OutlinedTextField(value = state.query, onValueChange = viewModel::onQueryChange, label = { Text("Search movies") }, singleLine = true)
        Row {
            TextButton(onClick = { viewModel.submitQuery(state.query) }) { Text("Search") }
            if (state.query.isNotEmpty()) TextButton(onClick = viewModel::clearQuery) { Text("Clear") }
        }
        if (state.isSearching) LoadingIndicatorItem()
        state.searchError?.let { Text(it, color = AppColors.TextSecondary) }
        if (state.query.isBlank()) {
            if (recent.isNotEmpty()) {
                Row {
                    Text("Recent searches", color = AppColors.TextPrimary, modifier = Modifier.padding(top = 12.dp))
                    TextButton(onClick = viewModel::clearRecentSearches) { Text("Clear recent") }
                }
                recent.forEach { keyword ->
                    Text(keyword, color = AppColors.TextSecondary, modifier = Modifier.clickable { viewModel.submitQuery(keyword) }.padding(vertical = 4.dp))
                }
            }
            Text("Recommended", color = AppColors.TextPrimary)
            if (state.isLoadingRank) LoadingIndicatorItem()
            state.rankError?.let { Text(it, color = AppColors.TextSecondary); TextButton(onClick = viewModel::loadRecommendations) { Text("Retry") } }
            state.rankings.forEach { SubjectRow(it, onOpenSubject) }
        } else {
            if (state.searchCompleted && state.searchResults.isEmpty() && state.searchError == null) Text("No results", color = AppColors.TextSecondary)
            state.searchResults.forEach { SubjectRow(it, onOpenSubject) }
            if (state.isLoadingMore) LoadingIndicatorItem()
            if (state.hasMore && !state.isLoadingMore) TextButton(onClick = viewModel::loadMore) { Text("More results") }
        }
    }
}
