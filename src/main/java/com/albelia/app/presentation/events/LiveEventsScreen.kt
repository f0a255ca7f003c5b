/*
 * Two screens over EventViewModel: the event list with a search field, and one event's detail with
 * its sources. The list screen only collects the view model's list state, search query and page
 * title, and sends text edits and Clear to it; it starts no load itself. The detail screen loads
 * by id through a keyed effect and turns a tapped source into a play request for the event's
 * channel.
 */
package com.albelia.app.presentation.events

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import theme.AppColors

/** The live events, filtered by name as the user types. */
@Composable
fun LiveEventsScreen(
    onOpenEvent: (Int) -> Unit,
    onBack: () -> Unit,
    viewModel: EventViewModel = hiltViewModel(),
) {
    val state by viewModel.listState.collectAsState()
    // The field is driven by the view model's query flow, so every keystroke goes through
    // onSearchQueryChange and comes back as the new value. Clear resets it the same way.
    val query by viewModel.searchQuery.collectAsState()
    val title by viewModel.pageTitle.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        Text(title, color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onSearchQueryChange,
                label = { Text("Search events") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            OutlinedButton(onClick = viewModel::clearSearch) { Text("Clear") }
        }
        if (state.isLoading) Text("Loading…", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        LazyColumn {
            items(state.events) { event ->
                Column(Modifier.fillMaxWidth().clickable { onOpenEvent(event.id) }.padding(8.dp)) {
                    Text(event.title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
                    // A null league or start time is left out, but the source count always shows,
                    // so an event with league "Cup" and no start time reads "Cup · 3 sources".
                    Text(listOfNotNull(event.league, event.startTime, "${event.sourcesCount} sources").joinToString(" · "), color = AppColors.TextSecondary)
                }
            }
        }
    }
}

/** One event's details and the sources to watch it on. */
@Composable
fun EventDetailScreen(
    eventId: Int,
    onPlay: (channelId: Int, sourceId: Int) -> Unit,
    onBack: () -> Unit,
    viewModel: EventViewModel = hiltViewModel(),
) {
    val state by viewModel.detailState.collectAsState()
    // Keyed on eventId, so opening another event reloads, while recompositions do not.
    LaunchedEffect(eventId) { viewModel.loadEventDetail(eventId) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        if (state.isLoading) Text("Loading…", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        state.detail?.let { detail ->
            Text(detail.title, color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            // A missing team is skipped, so with only team1 "Lions" the line reads "Lions vs".
            Text(listOfNotNull(detail.team1, "vs", detail.team2).joinToString(" "), color = AppColors.TextPrimary)
            Text(listOfNotNull(detail.league, detail.start_time).joinToString(" · "), color = AppColors.TextSecondary)
            detail.sources.forEach { source ->
                Text(
                    "▶ " + (source.title ?: "Source ${source.id}"),
                    color = AppColors.TextPrimary,
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Playback needs the event's channel id. When detail.channel_id is null,
                        // the tap does nothing.
                        detail.channel_id?.let { onPlay(it, source.id) }
                    }.padding(8.dp),
                )
            }
        }
    }
}
