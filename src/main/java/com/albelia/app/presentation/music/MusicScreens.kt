/*
 * Draws the main music screens over one activity-scoped MusicPlayerViewModel: home, the full
 * player, the video, one local playlist, downloads and the mini player. musicViewModel fetches
 * that view model from the activity's Hilt store and marks MusicSession.started. The mini player
 * waits for that flag, so it never creates the view model before music is opened. Screens read
 * uiState, act through the view model's methods and hand a videoId or playlist id to navigation
 * callbacks. Flags in uiState, flipped by the view model's show and hide methods, decide which
 * dialogs show.
 */
package com.albelia.app.presentation.music

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.Player
import app.dispatch.MusicUiState
import app.dispatch.PlayPauseIconLambda
import app.dispatch.SearchToggleIconLambda
import app.dispatch.ShuffleIcon
import com.albelia.app.data.dto.DownloadOption
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.repository.toMusicData
import kotlinx.coroutines.launch
import overlay.VideoOverlayState
import payments.Piece

/**
 * The one music view model of the activity, shared by every music screen and the mini player;
 * [MusicSession.started] turns true once a music screen has asked for it.
 */
object MusicSession {
    /**
     * Compose state, so the mini player recomposes and appears once this turns true.
     */
    var started by mutableStateOf(false)
}

@Composable
fun musicViewModel(): MusicPlayerViewModel {
    // Set during composition before the view model is fetched, so the flag is already true
    // wherever a screen holds the view model.
    MusicSession.started = true
    // Scoping to the activity, not the navigation entry, gives every music screen the same
    // instance. The cast fails when the composition's context is not a ComponentActivity.
    return hiltViewModel(LocalContext.current as ComponentActivity)
}

/**
 * Minutes are not capped at an hour and seconds get two digits: 125000 ms gives "2:05", and
 * 3725000 ms gives "62:05".
 */
private fun fmt(ms: Long): String = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

@Composable
private fun SongRow(song: MusicData, onClick: () -> Unit, trailing: @Composable () -> Unit = {}) {
    // The whole row is the tap target; trailing buttons take their own taps and sit after the
    // text.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        // The text column takes the width left by the trailing buttons.
        Column(Modifier.weight(1f)) {
            Text(song.title, style = MaterialTheme.typography.bodyLarge)
            Text(song.formattedArtists.ifBlank { song.artist ?: "" }, style = MaterialTheme.typography.bodySmall)
        }
        trailing()
    }
}

/** Music home (route "music"): songs to play, the local playlists, local media and liked songs. */
@Composable
fun MusicScreen(onOpenPlayer: (String) -> Unit, onOpenPlaylist: (Long) -> Unit, onOpenDownloads: () -> Unit, browse: MusicBrowseNav? = null, onOpenVideo: () -> Unit = {}, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    var newPlaylist by remember { mutableStateOf("") }
    var renaming by remember { mutableStateOf<MusicData?>(null) }
    val context = LocalContext.current
    // Recommendations come before the queue. distinctBy keeps the first row per videoId, so a song
    // in both lists shows once, in its recommendation place. All songs with a null videoId
    // collapse into one row.
    val songs = (state.recommendations + state.queue).distinctBy { it.videoId }
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item { Text("Music", style = MaterialTheme.typography.headlineSmall) }
        item { Row { TextButton(onClick = onOpenDownloads) { Text("Downloads") } } }
        browse?.let { nav -> item { MusicHomeSections(viewModel, nav) } }
        item { Text("Songs", style = MaterialTheme.typography.titleMedium) }
        itemsIndexed(songs) { index, song ->
            SongRow(song, onClick = { viewModel.playQueue(songs, index); song.videoId?.let(onOpenPlayer) }) {
                TextButton(onClick = { viewModel.addToQueue(song) }) { Text("Queue") }
            }
        }
        item { Text("Playlists", style = MaterialTheme.typography.titleMedium) }
        items(state.localPlaylists) { p ->
            Text(p.title, Modifier.fillMaxWidth().clickable { onOpenPlaylist(p.id) }.padding(vertical = 6.dp))
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(newPlaylist, { newPlaylist = it }, label = { Text("New playlist") }, modifier = Modifier.weight(1f))
                // Only a non-blank name is sent, trimmed; the field is emptied in the view model's
                // callback.
                TextButton(onClick = { if (newPlaylist.isNotBlank()) viewModel.createPlaylist(newPlaylist.trim()) { newPlaylist = "" } }) { Text("Create") }
            }
        }
        item { Text("Local media", style = MaterialTheme.typography.titleMedium) }
        items(state.localVideos) { media ->
            SongRow(media, onClick = {
                if (media.type == "local_video") { viewModel.playLocalVideoFullscreen(media.videoId ?: ""); onOpenVideo() } else viewModel.playSong(media)
            }) {
                TextButton(onClick = { renaming = media }) { Text("Rename") }
                TextButton(onClick = { viewModel.deleteLocalMedia(media) {} }) { Text("Delete") }
                TextButton(onClick = {
                    context.startActivity(android.content.Intent.createChooser(viewModel.shareLocalMedia(media), "Share").addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
                }) { Text("Share") }
            }
        }
        item { Text("Liked songs", style = MaterialTheme.typography.titleMedium) }
        items(state.likedSongs) { song -> SongRow(song, onClick = { viewModel.playSong(song); song.videoId?.let(onOpenPlayer) }) }
    }
    renaming?.let { media ->
        var title by remember(media) { mutableStateOf(media.title) }
        AlertDialog(onDismissRequest = { renaming = null }, title = { Text("Rename") },
            text = { OutlinedTextField(title, { title = it }, label = { Text("Title") }) },
            confirmButton = { TextButton(onClick = { viewModel.renameLocalMedia(media, title) { renaming = null } }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { renaming = null }) { Text("Cancel") } })
    }
}

/** The full player (route "music-player/{videoId}"): controls, queue, lyrics, effects, like and downloads. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MusicPlayerScreen(videoId: String?, onOpenVideo: () -> Unit, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    // The State object is kept as well as its value, because the play-pause and shuffle icons take
    // it and read it themselves.
    val playerState = viewModel.uiState.collectAsState()
    val state by playerState
    // The route's song plays on arrival only: coming back to the screen shows what plays.
    var arrived by rememberSaveable { mutableStateOf(false) }
    // With a videoId it is started only if it isn't already current.
    LaunchedEffect(videoId) {
        if (!arrived && videoId != null && videoId != state.currentVideoId) {
            // The song plays through the music controller: on a cold start, it is handed over once that has connected.
            while (viewModel.mediaController == null) kotlinx.coroutines.delay(50)
            // An already known MusicData is reused so its title, artists and artwork show. An
            // unknown id plays with the id itself as the title.
            val known = (state.queue + state.recommendations + state.likedSongs + state.localVideos).firstOrNull { it.videoId == videoId }
            viewModel.playSong(known ?: MusicData(videoId = videoId, title = videoId))
        }
        // Set even when nothing was started. As rememberSaveable restores it, coming back or
        // rotating never replays the route's song.
        arrived = true
    }
    // Held as text and read with toIntOrNull, so a non-number starts no timer.
    var sleepMinutes by remember { mutableStateOf("1") }
    LazyColumn(Modifier.fillMaxSize().padding(12.dp)) {
        item {
            TextButton(onClick = onBack) { Text("Back") }
            val song = state.currentSong
            Text(song?.title ?: "Nothing playing", style = MaterialTheme.typography.headlineSmall)
            Text(song?.formattedArtists ?: "")
            // The loading mark shows while the stream is being resolved or buffers.
            Text("${fmt(state.currentPosition)} / ${fmt(state.duration)}" + if (state.isStreamLoading || state.isBuffering) "  Loading" else "")
            state.streamError?.let { err -> Row { Text(err); TextButton(onClick = viewModel::clearStreamError) { Text("OK") } } }
        }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = viewModel::skipToPrevious) { Text("Previous") }
                // The icon object is built once for this state holder and reads it itself.
                Button(onClick = viewModel::togglePlayPause) { Piece(remember(playerState) { PlayPauseIconLambda(playerState) }); Text(if (state.isPlaying) "Pause" else "Play") }
                TextButton(onClick = viewModel::skipToNext) { Text("Next") }
                // Seeks from the player's live position rather than the position in uiState, which
                // can lag behind.
                TextButton(onClick = { viewModel.seekTo(viewModel.getLivePosition() + 10_000) }) { Text("+10s") }
                TextButton(onClick = viewModel::stopPlayback) { Text("Stop") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = viewModel::cycleRepeat) {
                    Text(when (state.repeatMode) { Player.REPEAT_MODE_ONE -> "Repeat one"; Player.REPEAT_MODE_ALL -> "Repeat all"; else -> "Repeat off" })
                }
                // The shuffle icon is built once per state holder and invoked in place.
                TextButton(onClick = viewModel::toggleShuffle) { remember(playerState) { ShuffleIcon(playerState) }(); Text(if (state.isShuffleEnabled) "Shuffle on" else "Shuffle off") }
                // isLiked wins whenever it is set, and isFavorite is used only when isLiked is
                // null. Example: isLiked "INDIFFERENT" with isFavorite "LIKE" counts as not liked.
                val liked = state.isLiked == "LIKE" || (state.isLiked == null && state.isFavorite == "LIKE")
                // Toggles the rating of the current song, setting it back to INDIFFERENT when
                // liked.
                TextButton(onClick = { state.currentVideoId?.let { viewModel.rateSong(it, if (liked) "INDIFFERENT" else "LIKE") } }) { Text(if (liked) "Liked" else "Like") }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Does nothing without a current song. Otherwise it loads the stream formats, puts
                // the overlay in full screen and opens the video route.
                TextButton(onClick = { viewModel.loadStreamFormats(state.currentVideoId ?: return@TextButton); viewModel.setVideoOverlayState(VideoOverlayState.FULLSCREEN); onOpenVideo() }) { Text("Video") }
                TextButton(onClick = { state.currentSong?.let(viewModel::showDownloadDialog) }) { Text("Download") }
                TextButton(onClick = { state.currentSong?.let(viewModel::showSongDetailsDialog) }) { Text("Details") }
                TextButton(onClick = { state.currentSong?.let(viewModel::showAddToPlaylist) }) { Text("Add to playlist") }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(sleepMinutes, { sleepMinutes = it }, label = { Text("Sleep minutes") }, modifier = Modifier.weight(1f))
                // While the timer runs, its button cancels it and shows the timer's duration.
                if (state.sleepTimerActive) TextButton(onClick = viewModel::cancelSleepTimer) { Text("Cancel timer ${fmt(state.sleepTimerDurationMs)}") }
                else TextButton(onClick = { sleepMinutes.toIntOrNull()?.let(viewModel::startSleepTimer) }) { Text("Start timer") }
            }
        }
        effects(state, viewModel)
        item { Text("Queue", style = MaterialTheme.typography.titleMedium) }
        itemsIndexed(state.queue) { index, song ->
            SongRow(song.let { if (it.videoId == state.currentVideoId) it.copy(title = "▶ ${it.title}") else it }, onClick = { viewModel.seekToQueueIndex(index) }) {
                // The first row has no Up, so the move never goes below index 0.
                if (index > 0) TextButton(onClick = { viewModel.moveQueueItem(index, index - 1) }) { Text("Up") }
                TextButton(onClick = { viewModel.playNext(song) }) { Text("Play next") }
                TextButton(onClick = { viewModel.removeFromQueue(index) }) { Text("Remove") }
            }
        }
        item {
            Text("Lyrics", style = MaterialTheme.typography.titleMedium)
            // Translation always targets "en".
            SwitchRow("Translate", state.lyricsTranslationEnabled) { viewModel.toggleLyricsTranslation(it, "en") }
        }
        items(state.lyricsLines) { line ->
            val current = state.lyricsLines.lastOrNull { it.timeMs <= state.currentPosition } == line
            // A translation shows only while translation is on and the line has one.
            Text((if (current) "» " else "") + line.text + (line.translatedText?.takeIf { state.lyricsTranslationEnabled }?.let { "  ($it)" } ?: ""))
        }
    }
    // Both dialogs are always composed here and draw nothing unless their flags in uiState are
    // set.
    DownloadDialogs(state, viewModel)
    AddToPlaylistDialog(state, viewModel)
}

/** A switch with its label; the whole row (its text too) toggles it. */
@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) =
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        // The switch gets no handler of its own, so taps go only to the row's toggleable and each
        // one flips it once.
        Text(label, Modifier.weight(1f)); Switch(checked, null)
    }

private fun LazyListScope.effects(state: MusicUiState, viewModel: MusicPlayerViewModel) = item {
    Column {
        Text("Effects", style = MaterialTheme.typography.titleMedium)
        SwitchRow("Equalizer", state.isEqEnabled, viewModel::setEqualizerEnabled)
        // Each tap raises band 0 by 300, so 0 goes to 300, then 600.
        Row { TextButton(onClick = { viewModel.setEqualizerBand(0, (state.eqBands[0] + 300).toShort()) }) { Text("Bass ${state.eqBands[0]}") } }
        Row {
            // Tempo steps up by 0.25 and pitch by 1 per tap.
            TextButton(onClick = { viewModel.setTempo(state.tempo + 0.25f) }) { Text("Tempo ${state.tempo}") }
            TextButton(onClick = { viewModel.setPitch(state.pitch + 1f) }) { Text("Pitch ${state.pitch}") }
        }
        SwitchRow("Skip silence", state.isSkipSilenceEnabled, viewModel::setSkipSilence)
        SwitchRow("Normalization", state.isNormalizationEnabled, viewModel::setNormalization)
    }
}

@Composable
private fun DownloadDialogs(state: MusicUiState, viewModel: MusicPlayerViewModel) {
    val song = state.downloadDialogSong
    // The song is read from uiState, so the dialog needs both the flag and a song to show.
    if (state.showDownloadDialog && song != null) {
        AlertDialog(onDismissRequest = viewModel::hideDownloadDialog, title = { Text("Download ${song.title}") },
            text = {
                Column {
                    // Quality rows follow these lines in either case, audio first.
                    if (state.isLoadingDownloadQualities) Text("Loading qualities")
                    else if (state.availableAudioQualities.isEmpty() && state.availableVideoQualities.isEmpty()) Text("No qualities")
                    // A quality's row hands the song with that quality's stream to the download.
                    (state.availableAudioQualities + state.availableVideoQualities).forEach { q ->
                        val audio = q.type == "audio"
                        // Audio rows show bitrate and container; video rows show the resolution,
                        // or the quality when there is none.
                        Text(if (audio) "Audio ${q.quality} kbps ${q.container ?: ""}" else "Video ${q.resolution ?: q.quality}",
                            Modifier.fillMaxWidth().clickable {
                                // The song's own streamUrl is used when the quality has none. The
                                // option follows the quality's type, and its container goes along
                                // with it.
                                viewModel.confirmDownload(song.copy(streamUrl = q.streamUrl ?: song.streamUrl), if (audio) DownloadOption.AUDIO else DownloadOption.VIDEO, q.container)
                                viewModel.hideDownloadDialog()
                            }.padding(6.dp))
                    }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::hideDownloadDialog) { Text("Cancel") } })
    }
    if (state.showSongDetailsDialog) {
        val d = state.songDetailsData
        AlertDialog(onDismissRequest = viewModel::hideSongDetailsDialog, title = { Text("Details") },
            text = {
                Column {
                    Text(state.songDetailsSong?.title ?: "")
                    // With no details, the shared quality loading flag picks between "Loading" and
                    // "No details".
                    if (d == null) Text(if (state.isLoadingDownloadQualities) "Loading" else "No details")
                    else { Text("Quality: ${d.selectedQuality ?: "-"}"); Text("Codec: ${d.selectedCodec ?: "-"}"); Text("Format: ${d.selectedAudioFormat ?: "-"}") }
                }
            },
            confirmButton = { TextButton(onClick = viewModel::hideSongDetailsDialog) { Text("Close") } })
    }
}

@Composable
private fun AddToPlaylistDialog(state: MusicUiState, viewModel: MusicPlayerViewModel) {
    val song = state.playlistDialogSong
    // The early return takes the remember below out of composition, so the new name starts empty
    // each time the dialog opens.
    if (!state.showPlaylistDialog || song == null) return
    var name by remember { mutableStateOf("") }
    val close = { viewModel.dismissAddToPlaylist() }
    AlertDialog(onDismissRequest = close, title = { Text("Add to playlist") },
        text = {
            Column {
                state.localPlaylists.forEach { p ->
                    Text(p.title, Modifier.fillMaxWidth().clickable { viewModel.addSongToLocalPlaylist(p.id, song) { close() } }.padding(6.dp))
                }
                OutlinedTextField(name, { name = it }, label = { Text("New playlist") })
            }
        },
        confirmButton = { TextButton(onClick = { if (name.isNotBlank()) viewModel.createPlaylistWithSong(name.trim(), song) { close() } }) { Text("Create") } },
        dismissButton = { TextButton(onClick = close) { Text("Cancel") } })
}

/** The music video (route "music-video-player"): full screen, mini or closed, over the shared player. */
@Composable
fun MusicVideoPlayerScreen(onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Keyed on the video URL, so a new URL reruns the check.
    LaunchedEffect(state.currentVideoUrl) {
        // Back from the mini player the shared player has this video already: it goes on where it is.
        state.currentVideoUrl?.takeIf { it != viewModel.getSharedExoPlayer()?.currentMediaItem?.localConfiguration?.uri?.toString() }?.let { viewModel.initVideoPlayer(it, null) }
    }
    // The shared video player's position and play state, read twice a second.
    var progress by remember { mutableStateOf("") }
    // Polls until the screen leaves composition, which cancels the loop.
    LaunchedEffect(Unit) {
        while (true) {
            // Empty while there is no shared player.
            progress = viewModel.getSharedExoPlayer()?.let { "${fmt(it.currentPosition)} " + if (it.playWhenReady) "playing" else "paused" } ?: ""
            kotlinx.coroutines.delay(500)
        }
    }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        // A local video is found by comparing its videoId with the shared player's URI string; its
        // title wins over the current song's.
        val local = viewModel.getSharedExoPlayer()?.currentMediaItem?.localConfiguration?.uri?.toString().let { uri -> state.localVideos.firstOrNull { it.videoId == uri } }
        Text("Video: ${(local ?: state.currentSong)?.title ?: ""}", style = MaterialTheme.typography.titleLarge)
        Text("Mode: ${state.videoOverlayState}  $progress")
        if (state.isLoadingFormats) Text("Loading video")
        state.error?.let { Text(it) }
        Row {
            TextButton(onClick = viewModel::videoTogglePlayPause) { Text("Play/Pause") }
            // Seeks 10 s past the shared player's position, or to 10 s when there is no player.
            TextButton(onClick = { viewModel.videoSeekTo((viewModel.getSharedExoPlayer()?.currentPosition ?: 0L) + 10_000) }) { Text("+10s") }
        }
        Row {
            TextButton(onClick = { viewModel.setVideoOverlayState(VideoOverlayState.FULLSCREEN) }) { Text("Full") }
            // The overlay state is set before navigating back, so the video goes on in the mini
            // player.
            TextButton(onClick = { viewModel.setVideoOverlayState(VideoOverlayState.MINI); onBack() }) { Text("Mini") }
            // The overlay state goes to NONE before navigating back.
            TextButton(onClick = { viewModel.setVideoOverlayState(VideoOverlayState.NONE); onBack() }) { Text("Close") }
        }
    }
}

/** One local playlist (route "local-playlist-detail/{playlistId}"): its songs, search, remove with undo, rename, delete. */
@Composable
fun LocalPlaylistDetailScreen(playlistId: Long, onOpenPlayer: (String) -> Unit, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Reloads the detail whenever the screen is shown for another playlist id.
    LaunchedEffect(playlistId) { viewModel.loadPlaylistDetail(playlistId) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var rename by remember { mutableStateOf<String?>(null) }
    // the search is on while a query is typed: the back arrow then closes it (its description says which)
    val searchActive = remember { mutableStateOf(state.playlistSearchQuery.isNotEmpty()) }
    // Keeps this playlist's songs that are not removed and whose title or artist names contain the
    // query, ignoring case. A blank query keeps them all.
    val shown = state.playlistSongs.filter { it.removedAt == null && it.playlistId == playlistId }
        .filter { state.playlistSearchQuery.isBlank() || it.title.contains(state.playlistSearchQuery, true) || it.artistNames.contains(state.playlistSearchQuery, true) }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // While search is active, the arrow closes it and clears the query instead of leaving
            // the screen.
            IconButton(onClick = { if (searchActive.value) { searchActive.value = false; viewModel.setPlaylistSearchQuery("") } else onBack() }) {
                Piece(remember(searchActive) { SearchToggleIconLambda(searchActive) })
            }
            Text(state.localPlaylists.firstOrNull { it.id == playlistId }?.title ?: state.playlistDetail?.title ?: "", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
        }
        Row {
            // Plays the first shown song with the filtered list as the queue, then opens the
            // player on it; an empty list does nothing.
            TextButton(onClick = { shown.firstOrNull()?.let { viewModel.playFromPlaylist(it.toMusicData(), shown.map { s -> s.toMusicData() }); onOpenPlayer(it.videoId) } }) { Text("Play all") }
            // The name field starts from the local playlist's title, then the detail's title, then
            // empty.
            TextButton(onClick = { rename = state.localPlaylists.firstOrNull { it.id == playlistId }?.title ?: state.playlistDetail?.title ?: "" }) { Text("Rename") }
            // Leaves the screen only when the view model reports the playlist deleted.
            TextButton(onClick = { viewModel.deletePlaylist(playlistId) { if (it) onBack() } }) { Text("Delete") }
        }
        // Typing marks search active for any non-empty text, and clearing the field ends it.
        OutlinedTextField(state.playlistSearchQuery, { viewModel.setPlaylistSearchQuery(it); searchActive.value = it.isNotEmpty() }, label = { Text("Search in playlist") }, modifier = Modifier.fillMaxWidth())
        if (shown.isEmpty()) Text("No songs")
        LazyColumn(Modifier.weight(1f)) {
            items(shown) { song ->
                SongRow(song.toMusicData(), onClick = { viewModel.playFromPlaylist(song.toMusicData(), shown.map { it.toMusicData() }); onOpenPlayer(song.videoId) }) {
                    TextButton(onClick = {
                        viewModel.removeSongFromPlaylist(playlistId, song.videoId) { removed ->
                            if (removed) scope.launch {
                                // showSnackbar suspends until the snackbar goes away, and
                                // ActionPerformed means Undo was tapped. The same song object is
                                // then put back.
                                if (snackbar.showSnackbar("Removed ${song.title}", "Undo", duration = SnackbarDuration.Short) == SnackbarResult.ActionPerformed)
                                    viewModel.reinsertSongToPlaylist(playlistId, song) {}
                            }
                        }
                    }) { Text("Remove") }
                }
            }
        }
        SnackbarHost(snackbar)
    }
    rename?.let { current ->
        var title by remember { mutableStateOf(current) }
        AlertDialog(onDismissRequest = { rename = null }, title = { Text("Rename playlist") },
            text = { OutlinedTextField(title, { title = it }, label = { Text("Name") }) },
            confirmButton = { TextButton(onClick = { viewModel.renamePlaylist(playlistId, title) { rename = null } }) { Text("Save") } },
            dismissButton = { TextButton(onClick = { rename = null }) { Text("Cancel") } })
    }
}

/** Downloaded songs (route "music-downloads"). */
@Composable
fun MusicDownloadsScreen(onOpenPlayer: (String) -> Unit, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Fetched once each time the screen enters composition.
    LaunchedEffect(Unit) { viewModel.fetchDownloadedSongs() }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Downloads", style = MaterialTheme.typography.headlineSmall)
        }
        if (state.downloadedSongs.isEmpty()) Text("No downloaded songs")
        LazyColumn { items(state.downloadedSongs) { song -> SongRow(song, onClick = { viewModel.playSong(song); song.videoId?.let(onOpenPlayer) }) } }
    }
}

/** The mini player over the other screens, once music has been opened and a song is current. */
@Composable
fun MusicMiniPlayer(onOpenPlayer: (String) -> Unit) {
    // Returns before musicViewModel, so the mini player alone never sets the flag or creates the
    // view model.
    if (!MusicSession.started) return
    val viewModel = musicViewModel()
    val state by viewModel.uiState.collectAsState()
    // Nothing shows until a song is current.
    val song = state.currentSong ?: return
    Surface(tonalElevation = 3.dp) {
        // A tap opens the full player for the current song; without a videoId it does nothing.
        Row(Modifier.fillMaxWidth().clickable { song.videoId?.let(onOpenPlayer) }.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(song.title, Modifier.weight(1f))
            TextButton(onClick = viewModel::togglePlayPause) { Text(if (state.isPlaying) "Pause" else "Play") }
            TextButton(onClick = viewModel::skipToNext) { Text("Next") }
        }
    }
}
