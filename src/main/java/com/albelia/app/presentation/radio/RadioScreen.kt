/*
 * Shows the radio home: the current country's stations in pages, favourites above them, a country
 * picker dialog, and the mini and full players with their recording flow. All data and actions
 * come from RadioViewModel's single state. Station rows, the players, the recording warning and
 * the post-recording dialogs are internal, so the search screen reuses them over the same view
 * model. Recording runs through three steps: an optional warning before startRecording, then a
 * save-or-discard dialog for the pending file, then a confirmation of the saved path.
 */
package com.albelia.app.presentation.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import app.radio.state.RadioUiState
import com.albelia.app.data.dto.RadioStationDto
import java.io.File
import theme.AppColors

/**
 * The radio home: the country's stations in pages, the country picker, favourites, and the
 * player (mini and full) with its recording controls.
 */
@Composable
fun RadioScreen(
    onBack: () -> Unit,
    onOpenSearch: () -> Unit,
    viewModel: RadioViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // Saveable, so an open country picker stays open across configuration changes.
    var showCountries by rememberSaveable { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TextButton(onClick = onBack) { Text("Back") }
                Text("Radio", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                TextButton(onClick = onOpenSearch) { Text("Search") }
            }
            // Opening the picker also asks for the country list, so the list is refreshed each
            // time the dialog is shown.
            OutlinedButton(
                onClick = { showCountries = true; viewModel.loadCountries() },
                modifier = Modifier.padding(horizontal = 16.dp),
            ) { Text("Country: ${state.selectedCountry.ifEmpty { "…" }}") }
            state.error?.let { Text(it, color = AppColors.Error, modifier = Modifier.padding(16.dp, 4.dp)) }
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The favourites section is left out entirely when there are none.
                if (state.favouriteStations.isNotEmpty()) {
                    item { SectionTitle("Favourites") }
                    // Keys get a "fav-" prefix because the same station can also be in the main
                    // list, and LazyColumn keys must be unique across all items.
                    items(state.favouriteStations, key = { "fav-" + it.id }) { station ->
                        StationRow(station, state, viewModel)
                    }
                }
                // The count covers only the pages loaded so far.
                item { SectionTitle("Stations (${state.apiStations.size})") }
                if (state.isLoading) item { Loading("Loading stations…") }
                items(state.apiStations, key = { it.id }) { station -> StationRow(station, state, viewModel) }
                // The paging row only appears when more pages exist and the first load is done;
                // while a page loads, a spinner replaces the button, so a second tap cannot
                // request the same page twice.
                if (state.hasMore && !state.isLoading) item {
                    if (state.isLoadingMore) Loading("Loading more…")
                    else TextButton(onClick = { viewModel.loadMoreStations() }, modifier = Modifier.padding(8.dp)) { Text("Load more") }
                }
            }
            // It returns without drawing anything when no station is chosen.
            RadioMiniPlayer(state, viewModel)
        }
        // Drawn after the Column inside the Box, so the full player covers the lists while shown.
        if (state.isFullPlayerVisible && state.currentStation != null) RadioFullPlayer(state, viewModel)
    }

    if (showCountries) {
        AlertDialog(
            onDismissRequest = { showCountries = false },
            title = { Text("Choose country") },
            text = {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    if (state.isLoadingCountries) Loading("Loading countries…")
                    // A pick closes the dialog before the view model loads that country's
                    // stations.
                    state.countries.forEach { country ->
                        TextButton(onClick = { showCountries = false; viewModel.selectCountry(country.name) }) {
                            Text("${country.name} (${country.stationCount})")
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { showCountries = false }) { Text("Cancel") } },
        )
    }
    // Placed outside the Box, so the dialogs show whichever player started the recording.
    RecordingDialogs(state, viewModel)
}

@Composable
internal fun SectionTitle(text: String) {
    Text(text, color = AppColors.TextPrimary, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(16.dp, 8.dp))
}

/**
 * A spinner with a caption; the search screen uses it too.
 */
@Composable
internal fun Loading(text: String) {
    Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(modifier = Modifier.padding(end = 8.dp))
        Text(text, color = AppColors.TextSecondary)
    }
}

/** One station: tap to play, the heart toggles it in the favourites. */
@Composable
internal fun StationRow(station: RadioStationDto, state: RadioUiState, viewModel: RadioViewModel) {
    // Favourite status comes from the state's id set, not from the station object, so both lists
    // and the full player agree.
    val favourite = station.id in state.favouriteIds
    Row(
        modifier = Modifier.fillMaxWidth().clickable { viewModel.playStation(station) }.padding(16.dp, 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // The playing station is highlighted by id, so its copy in favourites and in the main
            // list are both highlighted.
            val playing = state.currentStation?.id == station.id
            Text(station.title, color = if (playing) AppColors.Accent else AppColors.TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Null parts are dropped before joining: a genre with no country shows the genre
            // alone, and with both null the line is empty.
            Text(listOfNotNull(station.genre, station.country).joinToString(" · "), color = AppColors.TextSecondary, fontSize = 12.sp)
        }
        // The copy carries the status as it stands now, so the view model receives the station's
        // current favourite state.
        IconButton(onClick = { viewModel.toggleFavourite(station.copy(isFavourite = favourite)) }) {
            Icon(
                if (favourite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = (if (favourite) "Unfavourite " else "Favourite ") + station.title,
                tint = if (favourite) AppColors.Accent else AppColors.TextSecondary,
            )
        }
    }
}

/**
 * Priority runs recording, buffering, playing, then paused: a station that is recording while
 * buffering shows "Recording".
 */
private fun status(state: RadioUiState): String = when {
    state.isRecording -> "Recording"
    state.isBuffering -> "Buffering…"
    state.isPlaying -> "Playing"
    else -> "Paused"
}

/** The bar under the lists while a station is chosen: play/pause, record, close; tap opens the full player. */
@Composable
internal fun RadioMiniPlayer(state: RadioUiState, viewModel: RadioViewModel) {
    // Without a current station the bar is not drawn at all.
    val station = state.currentStation ?: return
    // Each player keeps its own flag, so the warning opens from whichever player asked.
    var askRecord by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the text column opens the full player; the buttons beside it keep their own
        // actions.
        Column(modifier = Modifier.weight(1f).clickable { viewModel.showFullPlayer() }) {
            Text(station.title, color = AppColors.TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(status(state), color = AppColors.TextSecondary, fontSize = 12.sp)
        }
        TextButton(onClick = { viewModel.togglePlayPause() }) { Text(if (state.isPlaying) "Pause" else "Play") }
        RecordButton(state, viewModel) { askRecord = true }
        TextButton(onClick = { viewModel.closeMiniPlayer() }) { Text("Close") }
    }
    if (askRecord) RecordingWarning(state, viewModel) { askRecord = false }
}

/**
 * While recording this shows only Stop; otherwise Record is enabled only during playback, and the
 * warning is skipped once the user has opted out.
 */
@Composable
private fun RecordButton(state: RadioUiState, viewModel: RadioViewModel, onAsk: () -> Unit) {
    if (state.isRecording) {
        TextButton(onClick = { viewModel.stopRecording() }) { Text("Stop recording") }
    } else {
        TextButton(
            onClick = { if (state.dontShowRecordingWarning) viewModel.startRecording() else onAsk() },
            enabled = state.isPlaying,
        ) { Text("Record") }
    }
}

/** The warning before a recording starts, with its "don't show again" choice. */
@Composable
private fun RecordingWarning(state: RadioUiState, viewModel: RadioViewModel, onClose: () -> Unit) {
    // Seeded from state, but the tick is only written back when recording is confirmed; Cancel
    // drops it.
    var dontShow by remember { mutableStateOf(state.dontShowRecordingWarning) }
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Record this station?") },
        text = {
            Column {
                Text("Recordings are for your own use. They are saved in ${viewModel.getSaveDirectory()}.")
                // The whole row toggles, and the Checkbox has no handler of its own, so one tap
                // changes the value exactly once.
                Row(Modifier.toggleable(value = dontShow, onValueChange = { dontShow = it }), verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(checked = dontShow, onCheckedChange = null)
                    Text("Don't show this again")
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (dontShow) viewModel.setDontShowRecordingWarning(true)
                viewModel.startRecording()
                onClose()
            }) { Text("Start recording") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancel") } },
    )
}

/** The full player over the screen: the station, what is on air, play/pause, stop, record, favourite. */
@Composable
private fun RadioFullPlayer(state: RadioUiState, viewModel: RadioViewModel) {
    // Returns without drawing when the station has gone, for instance after Stop clears it.
    val station = state.currentStation ?: return
    var askRecord by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        TextButton(onClick = { viewModel.hideFullPlayer() }, modifier = Modifier.align(Alignment.Start)) { Text("Hide player") }
        Text(station.title, color = AppColors.TextPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        // The current artist, when known, replaces the country; the genre is appended, and null
        // parts are dropped.
        Text(listOfNotNull(state.currentArtist ?: station.country, station.genre).joinToString(" · "), color = AppColors.TextSecondary)
        Text(status(state), color = AppColors.Accent)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.togglePlayPause() }) { Text(if (state.isPlaying) "Pause" else "Play") }
            OutlinedButton(onClick = { viewModel.stopPlayback() }) { Text("Stop") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RecordButton(state, viewModel) { askRecord = true }
            val favourite = station.id in state.favouriteIds
            TextButton(onClick = { viewModel.toggleFavourite(station.copy(isFavourite = favourite)) }) {
                Text(if (favourite) "Remove from favourites" else "Add to favourites")
            }
        }
    }
    if (askRecord) RecordingWarning(state, viewModel) { askRecord = false }
}

/** After a recording stops: name and save it, or discard it; then where it was saved. */
@Composable
internal fun RecordingDialogs(state: RadioUiState, viewModel: RadioViewModel) {
    val saved = state.lastSavedRecordingPath
    val pending = state.savedRecordingPath
    if (saved != null) {
        AlertDialog(
            onDismissRequest = { viewModel.clearLastSavedPath(); viewModel.clearSavedRecordingPath() },
            title = { Text("Recording saved") },
            text = { Text(saved) },
            confirmButton = {
                TextButton(onClick = { viewModel.clearLastSavedPath(); viewModel.clearSavedRecordingPath() }) { Text("OK") }
            },
        )
    } else if (pending != null) {
        // The name field is pre-filled from the file name without its extension ("show.aac" gives
        // "show") and resets when a different pending file arrives.
        var name by remember(pending) { mutableStateOf(File(pending).nameWithoutExtension) }
        // The dismiss request does nothing, so back or an outside tap cannot close this dialog;
        // the user must choose Save or Discard.
        AlertDialog(
            onDismissRequest = {},
            title = { Text("Save recording") },
            text = {
                Column {
                    OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Recording name") }, singleLine = true)
                    Text("Folder: ${viewModel.getSaveDirectory()}", color = AppColors.TextSecondary, fontSize = 12.sp)
                }
            },
            confirmButton = { TextButton(onClick = { viewModel.renameAndSaveRecording(pending, name) }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { viewModel.discardRecording(pending) }) { Text("Discard") } },
        )
    }
}
