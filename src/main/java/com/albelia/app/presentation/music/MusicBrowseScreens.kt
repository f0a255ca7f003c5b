/*
 * Draws the music home sections and each browse page from the one music view model's uiState. Each
 * page starts its load in a LaunchedEffect keyed on its route argument. Several pages share the
 * browseCategory fields and show them only when browseCategoryTitle matches their own label. Every
 * tap goes through open, which either fills the play queue and opens the player or navigates by
 * the item's kind.
 */
package com.albelia.app.presentation.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.albelia.app.data.dto.AlbumDetail
import com.albelia.app.data.dto.MusicData
import app.dispatch.LoadArtistCoroutine
import app.dispatch.MusicFlowCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The music home's sections and the browse pages (album, artist, genre, remote playlist, charts,
// keep listening). Each shows the shared music view model's state and offers its actions.

/** What a music screen opens: albums, artists, genres and remote playlists, charts, keep listening. */
class MusicBrowseNav(
    val album: (String) -> Unit,
    val artist: (String) -> Unit,
    val genre: (String, String) -> Unit,
    val playlist: (String, String) -> Unit,
    val charts: () -> Unit,
    val keepListening: () -> Unit,
    val player: (String) -> Unit,
)

/**
 * Gives each section a top gap so the sections stay apart.
 */
@Composable
private fun Heading(text: String) = Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp))

/**
 * The text column takes all the width left after the trailing slot; the second line uses
 * formattedArtists, falls back to artist, and is left out when both are blank.
 */
@Composable
private fun Entry(item: MusicData, onClick: () -> Unit, trailing: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 4.dp)) {
        Column(Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.bodyLarge)
            val line = item.formattedArtists.ifBlank { item.artist ?: "" }
            if (line.isNotBlank()) Text(line, style = MaterialTheme.typography.bodySmall)
        }
        trailing()
    }
}

/** Opens an item the way its kind asks: a song plays, an album, artist or playlist opens its page. */
private fun open(item: MusicData, list: List<MusicData>, viewModel: MusicPlayerViewModel, nav: MusicBrowseNav) {
    // Falls back to id when there is no browseId; both can be null.
    val browseId = item.browseId ?: item.id
    when {
        // Songs are checked first, so anything with a videoId plays whatever its type. The queue
        // keeps only playable items, and the index is found in that filtered list: tapping songB
        // in [album, songA, songB] queues [songA, songB] at index 1.
        item.videoId != null -> { viewModel.playQueue(list.filter { it.videoId != null }, list.filter { it.videoId != null }.indexOf(item)); nav.player(item.videoId) }
        // An artist with neither artistId nor a browse or plain id does nothing.
        item.type == "artist" || item.entityType == "artist" -> (item.artistId ?: browseId)?.let(nav.artist)
        item.type == "album" || item.entityType == "album" -> browseId?.let(nav.album)
        // An item that matches no case is ignored.
        item.playlistId != null -> nav.playlist(item.playlistId, item.title)
    }
}

/** The music home's online sections: mood chips, quick picks, charts, new releases, recommendations, artists. */
@Composable
fun MusicHomeSections(viewModel: MusicPlayerViewModel, nav: MusicBrowseNav) {
    val state by viewModel.uiState.collectAsState()
    val suggested by viewModel.suggestedArtists.collectAsState()
    val scope = rememberCoroutineScope()
    // Runs once per entry into the composition, with the device's country.
    LaunchedEffect(Unit) { viewModel.fetchNewReleasesWithFallback(viewModel.getDeviceCountry()) }
    Column {
        Row(Modifier.horizontalScroll(rememberScrollState())) {
            TextButton(onClick = { viewModel.refreshHomeData() }) { Text("Refresh") }
            TextButton(onClick = nav.charts) { Text("Charts") }
            TextButton(onClick = nav.keepListening) { Text("Keep listening") }
            // The chip key is browseId, then id, then title; the same key finds the selected mood
            // below.
            state.moods.forEach { mood ->
                val id = mood.browseId ?: mood.id ?: mood.title
                FilterChip(selected = state.selectedChip == id, onClick = { viewModel.selectChip(id) }, label = { Text(mood.title) })
            }
        }
        val chip = state.selectedChip
        if (chip != null) {
            val mood = state.moods.firstOrNull { (it.browseId ?: it.id ?: it.title) == chip }
            // Opens the genre page for the selected chip, titled by its mood, or by the key when
            // the mood is no longer listed.
            TextButton(onClick = { nav.genre(chip, mood?.title ?: chip) }) { Text("All in ${mood?.title ?: chip}") }
        }
        // Home quick picks fill in only when no chip is selected; with a chip selected and no
        // picks, the list is empty.
        val picks = state.quickPicks.ifEmpty { if (chip == null) state.homeData?.quickPicks.orEmpty() else emptyList() }
        Heading("Quick picks")
        picks.forEach { song ->
            Entry(song, onClick = { open(song, picks, viewModel, nav) }) {
                // Songs without a videoId ignore the tap; the refresh runs in this composable's
                // remembered scope.
                TextButton(onClick = { song.videoId?.let { scope.launch { viewModel.refreshQuickPicksFromSeed(it) } } }) { Text("More like this") }
            }
        }
        if (state.trending.isNotEmpty()) {
            Heading("Trending")
            // Only five rows show, but the queue is built from the whole trending list.
            state.trending.take(5).forEach { song -> Entry(song, onClick = { open(song, state.trending, viewModel, nav) }) }
        }
        if (state.newReleases.isNotEmpty()) {
            Heading("New releases")
            state.newReleases.forEach { item -> Entry(item, onClick = { open(item, state.newReleases, viewModel, nav) }) }
        }
        if (state.recommendations.isNotEmpty()) {
            Heading("Recommended")
            state.recommendations.forEach { song -> Entry(song, onClick = { open(song, state.recommendations, viewModel, nav) }) }
        }
        if (state.similarRecommendations.isNotEmpty()) {
            Heading("Similar to what you play")
            state.similarRecommendations.forEach { song -> Entry(song, onClick = { open(song, state.similarRecommendations, viewModel, nav) }) }
        }
        if (suggested.isNotEmpty()) {
            Heading("Suggested artists")
            // Follows the same artistId-then-browseId order as open.
            suggested.forEach { artist -> Entry(artist, onClick = { (artist.artistId ?: artist.browseId)?.let(nav.artist) }) }
        }
        (state.exploreData as? Map<*, *>)?.get("genres")?.let { viewModel.mapToMusicDataList(mapOf("results" to it)) }?.takeIf { it.isNotEmpty() }?.let { genres ->
            Heading("Genres")
            // Genres come from the "genres" entry of exploreData, wrapped under "results" for
            // mapToMusicDataList, and the section appears only when the result is non-empty. A
            // genre opens with its browseId or id and its title.
            genres.forEach { g -> Entry(g, onClick = { (g.browseId ?: g.id)?.let { nav.genre(it, g.title) } }) }
        }
    }
}

/** Album page (route "music-album/{browseId}"). */
@Composable
fun MusicAlbumScreen(browseId: String, nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Loads again whenever the route's browseId changes.
    LaunchedEffect(browseId) { viewModel.loadAlbum(browseId) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        val album = state.selectedAlbum as? AlbumDetail
        // Until selectedAlbum holds an AlbumDetail, only the loading text shows; the return ends
        // the Column's content early.
        if (album == null) { Text("Loading album…"); return@Column }
        Text(album.title, style = MaterialTheme.typography.headlineSmall)
        // Artist names joined by commas, then the year when present, joined by " • ".
        Text(listOfNotNull(album.artists.joinToString(", ") { it.name }, album.year).joinToString(" • "))
        album.description?.let { Text(it) }
        // The Artist button appears only when the first artist has an id.
        album.artists.firstOrNull()?.id?.let { id -> TextButton(onClick = { nav.artist(id) }) { Text("Artist") } }
        album.tracks.forEach { song -> Entry(song, onClick = { open(song, album.tracks, viewModel, nav) }) }
    }
}

/** Artist page (route "music-artist/{browseId}"): songs, albums, the discography and follow. */
@Composable
fun MusicArtistScreen(browseId: String, nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(browseId, block = LoadArtistCoroutine(viewModel, browseId, null) as suspend CoroutineScope.() -> Unit)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        val artist = state.artistData as? Map<*, *>
        // The loading flag is checked first, so a loading artist never shows as not found.
        if (state.isArtistLoading || artist == null) { Text(if (state.isArtistLoading) "Loading artist…" else "Artist not found"); return@Column }
        // A missing name becomes blank, and the same text is passed when following.
        val name = artist["name"] as? String ?: ""
        Text(name, style = MaterialTheme.typography.headlineSmall)
        (artist["description"] as? String)?.let { Text(it) }
        // Follow state is keyed by the route's browseId, the same id passed to toggleFollowArtist.
        val following = browseId in state.followedArtistIds
        TextButton(onClick = { viewModel.toggleFollowArtist(browseId, name) }) { Text(if (following) "Unfollow" else "Follow") }
        val songs = viewModel.mapToMusicDataList(artist["songs"])
        Heading("Songs")
        songs.forEach { song -> Entry(song, onClick = { open(song, songs, viewModel, nav) }) }
        val albums = viewModel.mapToMusicDataList(artist["albums"])
        Heading("Albums")
        albums.forEach { album -> Entry(album, onClick = { open(album, albums, viewModel, nav) }) }
        // The discography goes into the shared browse-category fields under the title
        // "Discography".
        TextButton(onClick = { viewModel.loadArtistDiscography(browseId, null, "Discography") }) { Text("Discography") }
        // Rows show only while the shared title is "Discography", so another page's category
        // results never appear here.
        if (state.browseCategoryTitle == "Discography") state.browseCategorySongs.forEach { item -> Entry(item, onClick = { open(item, state.browseCategorySongs, viewModel, nav) }) }
    }
}

/** Genre or mood page (route "music-genre-browse/{browseId}/{title}"): its playlist sections and its songs. */
@Composable
fun MusicGenreBrowseScreen(browseId: String, title: String, nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    // Reloads whenever browseId changes, with the route's title.
    LaunchedEffect(browseId) { viewModel.loadGenrePlaylists(browseId, title) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        // Falls back to the route title while genreTitle is blank.
        Text(state.genreTitle.ifBlank { title }, style = MaterialTheme.typography.headlineSmall)
        if (state.isGenreLoading) Text("Loading…")
        state.genreSections.forEach { section ->
            Heading(section.title)
            section.items.forEach { item -> Entry(item, onClick = { open(item, section.items, viewModel, nav) }) }
        }
        // The category is labelled "<title> songs", so "Chill" loads under "Chill songs".
        TextButton(onClick = { viewModel.loadBrowseCategory(browseId, "$title songs") }) { Text("Songs") }
        // Shown only while the shared category title matches that label.
        if (state.browseCategoryTitle == "$title songs") state.browseCategorySongs.forEach { song -> Entry(song, onClick = { open(song, state.browseCategorySongs, viewModel, nav) }) }
    }
}

/** A remote playlist (route "music-playlist-browse/{playlistId}/{title}"), paged in as the list nears its end. */
@Composable
fun MusicPlaylistBrowseScreen(playlistId: String, title: String, nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    // Fetches the first page with its header.
    LaunchedEffect(playlistId) { viewModel.loadBrowsePlaylist(playlistId, title) }
    val songs = state.browseCategorySongs
    // Keying on songs restarts the collection after each appended page, so a new collector is
    // built with the current list.
    LaunchedEffect(playlistId, songs) {
        // more is loaded once the last visible row is within five of the end of the songs shown
        snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }.collect(MusicFlowCollector(songs, viewModel, playlistId, 0))
    }
    Column(Modifier.fillMaxSize().padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Text(state.browseCategoryTitle.ifBlank { title }, style = MaterialTheme.typography.headlineSmall)
        // Author and "N songs" joined by " • ", and either is left out when missing.
        Text(listOfNotNull(state.browsePlaylistAuthor, state.browsePlaylistTrackCount?.let { "$it songs" }).joinToString(" • "))
        state.browsePlaylistDescription?.let { Text(it) }
        if (state.isBrowseCategoryLoading) Text("Loading…")
        // The weight lets the list fill the space under the header; the list scrolls itself, so
        // this Column is not made scrollable.
        LazyColumn(state = listState, modifier = Modifier.weight(1f)) {
            itemsIndexed(state.browseCategorySongs) { _, song -> Entry(song, onClick = { open(song, state.browseCategorySongs, viewModel, nav) }) }
        }
    }
}

/** The charts (route "music-charts"): the top songs. */
@Composable
fun MusicChartsScreen(nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Text("Charts", style = MaterialTheme.typography.headlineSmall)
        // The rank goes into a display copy only; open gets the original song so its position in
        // the queue can be found.
        state.trending.forEachIndexed { i, song -> Entry(song.copy(title = "${i + 1}. ${song.title}"), onClick = { open(song, state.trending, viewModel, nav) }) }
    }
}

/** Keep listening (route "music-keep-listening"): what was played lately, songs and artists. */
@Composable
fun MusicKeepListeningScreen(nav: MusicBrowseNav, onBack: () -> Unit, viewModel: MusicPlayerViewModel = musicViewModel()) {
    val state by viewModel.uiState.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(12.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Text("Keep listening", style = MaterialTheme.typography.headlineSmall)
        // Recent plays can be songs or artists; open decides by each item's kind.
        state.recentlyPlayed.forEach { item -> Entry(item, onClick = { open(item, state.recentlyPlayed, viewModel, nav) }) }
    }
}
