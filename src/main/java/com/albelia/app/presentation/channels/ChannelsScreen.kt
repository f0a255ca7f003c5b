/*
 * Two screens built on ChannelViewModel: one lists a category's channels, the other a channel's
 * sources. Each asks the view model to load its id through a keyed LaunchedEffect, then draws the
 * list or detail state the view model publishes, including loading and error lines. Navigation
 * stays with the caller: a tapped channel passes its id out, and a tapped source passes both the
 * channel id and the source id to onPlay.
 */
package com.albelia.app.presentation.channels

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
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
import app.catalog.Channel
import channel.ChannelViewMode
import theme.AppColors

/** The channels of a category, as a grid or a list (the toggle is kept). */
@Composable
fun ChannelsScreen(
    categoryId: Int,
    categoryName: String,
    onOpenChannel: (Int) -> Unit,
    onBack: () -> Unit,
    viewModel: ChannelViewModel = hiltViewModel(),
) {
    val state by viewModel.listState.collectAsState()
    // Keyed on categoryId, so the load runs on first composition and again only when the id
    // changes, not on every recomposition.
    LaunchedEffect(categoryId) { viewModel.loadChannelsByCategory(categoryId) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = onBack) { Text("Back") }
            // The label names the mode the toggle will switch to, so in grid mode it reads "List
            // view".
            Button(onClick = { viewModel.toggleViewMode() }) {
                Text(if (state.viewMode == ChannelViewMode.GRID) "List view" else "Grid view")
            }
        }
        Text(categoryName, color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Loading…", color = AppColors.TextSecondary)
        // Errors use the secondary colour rather than the error colour, and they stay visible next
        // to any channels already in state.
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        if (state.viewMode == ChannelViewMode.GRID) {
            // Three fixed columns whatever the screen width. Both branches draw the same
            // ChannelCell, so a change to the cell affects both modes.
            LazyVerticalGrid(columns = GridCells.Fixed(3)) {
                items(state.channels) { ChannelCell(it, onOpenChannel) }
            }
        } else {
            LazyColumn { items(state.channels) { ChannelCell(it, onOpenChannel) } }
        }
    }
}

@Composable
private fun ChannelCell(channel: Channel, onOpenChannel: (Int) -> Unit) {
    // Free channels get a suffix, so "Sports" reads "Sports · Free". The padding comes after
    // clickable, which keeps the padded area inside the tap target.
    Text(
        channel.title + if (channel.isFree) " · Free" else "",
        color = AppColors.TextPrimary,
        modifier = Modifier.fillMaxWidth().clickable { onOpenChannel(channel.id) }.padding(8.dp),
    )
}

/** A channel's sources; choosing one plays it. */
@Composable
fun ChannelDetailScreen(
    channelId: Int,
    onPlay: (channelId: Int, sourceId: Int) -> Unit,
    onBack: () -> Unit,
    viewModel: ChannelViewModel = hiltViewModel(),
) {
    val state by viewModel.detailState.collectAsState()
    // Reloads only when channelId changes. The sources are read from detailState, separate from
    // the list state that ChannelsScreen reads.
    LaunchedEffect(channelId) { viewModel.loadChannelSources(channelId) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        val data = state.sources
        // Until sources arrive, the heading falls back to "Channel".
        Text(data?.title ?: "Channel", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        if (state.isLoading) Text("Loading…", color = AppColors.TextSecondary)
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        // A source without a title reads "Source 7" for id 7. onPlay receives this screen's
        // channelId, not a value from the source, together with the tapped source's id.
        data?.sources?.forEach { source ->
            Text(
                "▶ " + (source.title ?: "Source ${source.id}"),
                color = AppColors.TextPrimary,
                modifier = Modifier.fillMaxWidth().clickable { onPlay(channelId, source.id) }.padding(8.dp),
            )
        }
    }
}
