/*
 * Holds the watch-history and staff-detail screens, both built on MoviePage; JvmName gives their
 * top-level functions the JVM class WatchHistoryScreens. Each screen collects its view model's
 * state flow and redraws from it. Taps on rows are reported to callers, and remove, clear and
 * load-more actions go back to the view model.
 */
@file:JvmName("WatchHistoryScreens")

package com.albelia.app.presentation.movie

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import app.presentation.movie.LoadingIndicatorItem
import app.presentation.movie.StaffFilmographyHeader
import com.albelia.app.data.dto.MovieSubject
import theme.AppColors

/** Watch history: each title with the episode and position it was left at; open, remove, clear. */
@Composable
fun WatchHistoryScreen(
    onBack: () -> Unit,
    onOpen: (String, Long) -> Unit,
    viewModel: WatchHistoryViewModel = hiltViewModel(),
) {
    // Starts as the view model's empty initial list until the repository emits.
    val history by viewModel.history.collectAsState()
    MoviePage("Watch history", onBack) {
        // "Clear all" appears only when there is something to clear.
        if (history.isEmpty()) Text("Nothing watched yet", color = AppColors.TextSecondary)
        else TextButton(onClick = viewModel::clearAll) { Text("Clear all") }
        history.forEach { entry ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Uses the episode title when present, else "S2 E5"; positions are whole seconds
                // by integer division, so 95500 ms shows as 95s.
                Text(
                    "${entry.title} · ${entry.lastEpisodeTitle ?: "S${entry.lastSeason} E${entry.lastEpisode}"} · ${entry.lastPositionMs / 1000}s of ${entry.durationMs / 1000}s",
                    color = AppColors.TextPrimary,
                    modifier = Modifier.clickable { onOpen(entry.subjectId, entry.lastPositionMs) },
                )
                // Removes by subjectId, so the row disappears once the repository flow emits
                // again.
                TextButton(onClick = { viewModel.remove(entry.subjectId) }) { Text("Remove") }
            }
        }
    }
}

/** A staff member: name, about, and the filmography with more pages. */
@Composable
fun StaffDetailScreen(
    staffId: String,
    onBack: () -> Unit,
    onOpenSubject: (MovieSubject) -> Unit,
    viewModel: StaffDetailViewModel = hiltViewModel(),
) {
    // Runs again when staffId changes; load itself returns early for an id whose info is already
    // held.
    androidx.compose.runtime.LaunchedEffect(staffId) { viewModel.load(staffId) }
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    MoviePage(state.staffInfo?.name ?: "Staff", onBack) {
        state.staffInfo?.description?.let { Text(it, color = AppColors.TextSecondary) }
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        StaffFilmographyHeader(uiState)
        state.filmography.forEach { SubjectRow(it, onOpenSubject) }
        // A single indicator covers both the first load and later pages.
        if (state.isLoading || state.isLoadingMore) LoadingIndicatorItem()
        // Hidden while a page is loading and after the last page, when hasMore is false.
        if (state.hasMore && !state.isLoadingMore) TextButton(onClick = viewModel::loadMore) { Text("More") }
    }
}
