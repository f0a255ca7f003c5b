/*
 * Searches radio stations on the same RadioViewModel as the radio home. That view model is passed
 * in, not created here, so query, results, the playing station and the recording flow are all
 * shared between the two screens. Below two characters the list shows the search history; from two
 * on it shows results. Every edit goes through onSearchQueryChanged, and a history tap takes the
 * same path. The mini player and recording dialogs are drawn here too, so playback and recording
 * keep working while searching.
 */
package com.albelia.app.presentation.radio

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import theme.AppColors

/**
 * Station search over the radio screen's view model: results as the query is typed (two
 * characters at least), and the search history (tap to search again, remove one, clear).
 */
@Composable
fun RadioSearchScreen(onBack: () -> Unit, viewModel: RadioViewModel) {
    val state by viewModel.state.collectAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The search is cleared before leaving, so the radio home does not return to a stale
            // query.
            TextButton(onClick = { viewModel.clearSearch(); onBack() }) { Text("Back") }
            OutlinedTextField(
                value = state.searchQuery,
                onValueChange = { viewModel.onSearchQueryChanged(it) },
                label = { Text("Search stations") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
        }
        LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // With no text only the history shows; with one character, such as "r", the hint
            // appears above it; from "ro" on, results replace both.
            if (state.searchQuery.length < 2) {
                if (state.searchQuery.isNotEmpty()) item {
                    Text("Type at least 2 characters", color = AppColors.TextSecondary, modifier = Modifier.padding(16.dp))
                }
                if (state.searchHistory.isNotEmpty()) {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(modifier = Modifier.weight(1f)) { SectionTitle("Recent searches") }
                            TextButton(onClick = { viewModel.clearSearchHistory() }) { Text("Clear history") }
                        }
                    }
                    // Each entry becomes a key, so the history must hold distinct strings.
                    items(state.searchHistory, key = { "h-$it" }) { entry ->
                        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A tap feeds the entry through the same handler as typing, so it
                            // searches as if it had been typed.
                            TextButton(onClick = { viewModel.onSearchQueryChanged(entry) }, modifier = Modifier.weight(1f)) { Text(entry) }
                            IconButton(onClick = { viewModel.removeSearchHistory(entry) }) {
                                Icon(Icons.Filled.Close, contentDescription = "Remove $entry", tint = AppColors.TextSecondary)
                            }
                        }
                    }
                }
            } else {
                // While searching, the spinner sits above any earlier results still in state; "No
                // stations found" shows only when a search is not running.
                if (state.isSearching) item { Loading("Searching…") }
                else if (state.searchResults.isEmpty()) item {
                    Text("No stations found", color = AppColors.TextSecondary, modifier = Modifier.padding(16.dp))
                }
                items(state.searchResults, key = { it.id }) { station -> StationRow(station, state, viewModel) }
            }
        }
        RadioMiniPlayer(state, viewModel)
    }
    RecordingDialogs(state, viewModel)
}
