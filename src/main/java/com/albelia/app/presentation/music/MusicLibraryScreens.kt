/*
 * Builds the music screens that music home links to: the library, the music account and the
 * search. Each screen takes the activity-wide view model from musicViewModel, collects its uiState
 * and calls the view model to load, play or search. Rows that start playback hand the whole list
 * and the tapped index to playQueue. They then pass the song's videoId to the caller so it can
 * open the player. Local counters such as loads and checks are the keys of a LaunchedEffect, so
 * bumping one reruns the loading or the account check.
 */
package com.albelia.app.presentation.music

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.dispatch.CheckAuthStatusAction
import app.dispatch.LibraryHeaderItem
import app.dispatch.ToolbarBackButtonLambda
import com.albelia.app.data.dto.MusicData
import com.albelia.app.presentation.auth.YtmLoginActivity
import payments.Piece

/** The ways from music home to the library, search and the music account. */
@Composable
fun MusicLibraryLinks(onOpen: (String) -> Unit) {
    // Each button hands a route string to onOpen, and the caller's navigation must register these
    // exact strings; they match the routes named in each screen's comment.
    Row(Modifier.padding(horizontal = 12.dp)) {
        TextButton(onClick = { onOpen("music-search") }) { Text("Search") }
        TextButton(onClick = { onOpen("music-history") }) { Text("Library") }
        TextButton(onClick = { onOpen("music-auth") }) { Text("Account") }
    }
}

/**
 * Each section title takes a lazy item of its own, built from LibraryHeaderItem and invoked inside
 * it.
 */
private fun LazyListScope.header(title: String) = item { with(LibraryHeaderItem(title)) { invoke() } }

/**
 * Adds one section: a text line carrying empty when the list has no songs, or one clickable row
 * per song. A tap passes the whole list and the row's index to onPlay, so playback can go on
 * through the rest of the section.
 */
private fun LazyListScope.songs(list: List<MusicData>, empty: String, onPlay: (List<MusicData>, Int) -> Unit) {
    // itemsIndexed adds nothing for an empty list, so only the empty text shows in that case.
    if (list.isEmpty()) item { Text(empty) }
    itemsIndexed(list) { index, song ->
        Column(Modifier.fillMaxWidth().clickable { onPlay(list, index) }.padding(vertical = 4.dp)) {
            Text(song.title, style = MaterialTheme.typography.bodyLarge)
            // formattedArtists already falls back to artist, so artist here matters only when both
            // are blank. Example: no artists, artist null and type "album" show "album"; with all
            // three missing the line is empty.
            Text(song.formattedArtists.ifBlank { song.artist ?: song.type ?: "" }, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The library (route "music-history"): recent items, play history, the account's history, albums,
 * liked songs, library songs and playlists, downloaded songs; refresh reloads them.
 */
@Composable
fun MusicLibraryScreen(onOpenPlayer: (String) -> Unit, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    // The library sections read from the shared uiState, except history and albums, which this
    // screen holds itself.
    val state by viewModel.uiState.collectAsState()
    // Filled by the loadHistory callback, not by uiState, so this list resets whenever the screen
    // leaves composition.
    var history by remember { mutableStateOf<List<MusicData>>(emptyList()) }
    var albums by remember { mutableStateOf<List<MusicData>>(emptyList()) }
    // Counts Refresh taps; it is the effect's key, so every tap restarts the loading below.
    var loads by remember { mutableIntStateOf(0) }
    // The first run (loads 0) skips refreshLibraryContent and is the only run that fetches
    // downloaded songs. Later runs refresh first and then reload every section. Example: the first
    // Refresh tap sets loads to 1, which calls refreshLibraryContent and the six loads but not
    // fetchDownloadedSongs.
    LaunchedEffect(loads) {
        if (loads > 0) viewModel.refreshLibraryContent()
        viewModel.loadHistoryData()
        viewModel.loadHistory { history = it }
        viewModel.loadLibraryAlbums { albums = it }
        viewModel.fetchLibrarySongs()
        viewModel.fetchPlaylists()
        if (loads == 0) viewModel.fetchDownloadedSongs()
    }
    // Starts the tapped list as the queue at that index, then opens the player by the song's
    // videoId; a song without one still plays, but the screen stays.
    val play: (List<MusicData>, Int) -> Unit = { list, index -> viewModel.playQueue(list, index); list[index].videoId?.let(onOpenPlayer) }
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back button object is rebuilt only when onBack changes, not on every
                // recomposition.
                Piece(remember(onBack) { ToolbarBackButtonLambda(onBack) })
                Text("Library", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
                // Changing loads restarts the LaunchedEffect above, which reloads every section.
                TextButton(onClick = { loads++ }) { Text("Refresh") }
            }
            // The shared error message shows under the toolbar until the view model clears it.
            state.errorMessage?.let { Text(it) }
        }
        header("Recent")
        songs(state.recentlyPlayed, "Nothing played yet", play)
        header("History")
        // The loading line sits above the history rows rather than replacing them, so both can
        // show while the history loads.
        if (state.isHistoryLoading) item { Text("Loading") }
        songs(state.historyQueue, "No plays yet", play)
        header("Account history")
        songs(history, "No account history", play)
        header("Recently played")
        // Recently played videos are plain text and cannot be tapped; downloaded ones carry a
        // marker after the title.
        items(state.recentVideos) { v -> Text(v.title + if (v.hasDownload) "  (downloaded)" else "", Modifier.padding(vertical = 4.dp)) }
        header("Albums")
        songs(albums, "No albums", play)
        header("Liked songs")
        songs(state.likedSongs, "No liked songs", play)
        header("Songs")
        songs(state.librarySongs, "No library songs", play)
        header("Playlists")
        songs(state.libraryPlaylists, "No playlists", play)
        header("Downloaded")
        songs(state.downloadedSongs, "No downloaded songs", play)
    }
}

/** The music account (route "music-auth"): whether it is linked, web sign-in and unlink. */
@Composable
fun MusicAuthScreen(onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    // Reads only authState from the shared state; the linked answer comes from the check below.
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // null means no check has answered yet, which shows as "Checking".
    var linked by remember { mutableStateOf<Boolean?>(null) }
    // Counts checks asked for; as the effect's key, bumping it reruns both status calls.
    var checks by remember { mutableIntStateOf(0) }
    LaunchedEffect(checks) {
        // Sets linked from the CheckAuthStatusAction answer.
        CheckAuthStatusAction(viewModel) { linked = it }()
        // Its callback is discarded, so this screen takes nothing from it directly; only what the
        // view model keeps in uiState can show.
        viewModel.checkMusicAuthStatus {}
    }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("YouTube Music account", style = MaterialTheme.typography.headlineSmall)
        }
        Text(when (linked) { null -> "Checking"; true -> "Linked"; false -> "Not linked" })
        // A second status line that depends only on the view model's authState, apart from linked.
        if (state.authState == AuthState.Unauthenticated) Text("Unlinked")
        Row {
            // Opens the sign-in activity; nothing here re-reads the status when it returns, so
            // that takes Check or a new visit.
            Button(onClick = { context.startActivity(Intent(context, YtmLoginActivity::class.java)) }) { Text("Sign in") }
            // The status is checked again once the view model reports the unlink as done.
            TextButton(onClick = { viewModel.unlinkMusicAuth { checks++ } }) { Text("Unlink") }
            TextButton(onClick = { checks++ }) { Text("Check") }
        }
    }
}

/** Music search (route "music-search"): query with a filter, suggestions, the search history, results. */
@Composable
fun MusicSearchScreen(onOpenPlayer: (String) -> Unit, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Seeded once from the view model's last query; later changes to searchQuery don't overwrite
    // what is typed.
    var text by remember { mutableStateOf(state.searchQuery) }
    // Not saved, so the filter goes back to songs each time the screen is composed anew.
    var filter by remember { mutableStateOf(SearchFilter.SONGS) }
    // Used by the button, a suggestion tap and a history tap alike. It puts the query in the field
    // and searches with the filter's value string, e.g. "albums".
    val search: (String) -> Unit = { q -> text = q; viewModel.search(q, filter.value) }
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text("Back") }
                // Each keystroke asks the view model for suggestions for the whole current text.
                OutlinedTextField(text, { text = it; viewModel.loadSuggestions(it) }, label = { Text("Search music") }, modifier = Modifier.weight(1f))
                TextButton(onClick = { search(text) }) { Text("Search") }
            }
            Row {
                SearchFilter.values().forEach { f ->
                    TextButton(onClick = { filter = f; if (text.isNotBlank()) search(text) }) {
                        // The selected filter is shown in brackets, e.g. "[songs]".
                        Text(if (f == filter) "[${f.value}]" else f.value)
                    }
                }
            }
        }
        // Tapping a suggestion runs it as the search and puts it in the field.
        items(state.suggestions) { s -> Text(s, Modifier.fillMaxWidth().clickable { search(s) }.padding(vertical = 4.dp)) }
        // Past searches show only while there are no results and there is some history; results
        // coming in hide them.
        if (state.searchResults.isEmpty() && state.searchHistory.isNotEmpty()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Recent searches", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::clearSearchHistory) { Text("Clear") }
                }
            }
            items(state.searchHistory) { q ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(q, Modifier.weight(1f).clickable { search(q) }.padding(vertical = 4.dp))
                    // Removes just this query from the history through the view model.
                    TextButton(onClick = { viewModel.removeSearchHistory(q) }) { Text("Remove") }
                }
            }
        }
        itemsIndexed(state.searchResults) { index, song ->
            Column(Modifier.fillMaxWidth().clickable {
                // Reads searchResults at tap time, so the queue is the result list as it stands
                // then, started at this row.
                viewModel.playQueue(state.searchResults, index); song.videoId?.let(onOpenPlayer)
            }.padding(vertical = 4.dp)) {
                // The heart marks a liked result, and the text marks one that is already
                // downloaded.
                Text(song.title + (if (song.isLiked) "  ♥" else "") + (if (song.hasDownload) "  (downloaded)" else ""), style = MaterialTheme.typography.bodyLarge)
                Text(song.formattedArtists.ifBlank { song.type ?: "" }, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
