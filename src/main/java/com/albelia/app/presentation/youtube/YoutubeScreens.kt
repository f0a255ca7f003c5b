/*
 * Builds the YouTube section's navigation graph and the Compose screens it routes to.
 * youtubeRoutes maps each route to a screen, decoding URL-encoded ids, and passes every screen an
 * open and a back lambda so no screen touches the NavHostController itself. Each screen collects
 * StateFlows from its view model, renders them as text and buttons, and calls view-model methods
 * on taps; the updated flows then recompose it. Video lists are drawn with VideoRow, and every
 * screen ends with DownloadOptionsDialog, which appears once the view model's download state holds
 * a video. That dialog either starts a download through DownloadManager or passes the chosen
 * format to a hand-over the caller supplies.
 */
package com.albelia.app.presentation.youtube

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.albelia.app.data.dto.YoutubeQualityOption
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.service.DownloadManager
import app.sheet.DownloadRequest
import app.sheet.EmptyCommentsContent
import app.shorts.ui.ShortsDownloadAction
import com.albelia.app.presentation.navigation.Screen
import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel
import com.albelia.app.presentation.youtube.shorts.ShortsViewModel
import dagger.hilt.android.EntryPointAccessors
import filter.FeedFilter
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import payments.Piece
import player.DownloadState
import player.FeedListUtils
import player.FeedTab
import playlist.BackIconLambda
import playlist.DownloadIconLambda

/** YouTube's routes: home, search, settings, channel, playlist, shorts and the player. */
fun NavGraphBuilder.youtubeRoutes(navController: NavHostController) {
    // back pops one entry; open pushes whatever route string a screen builds, such as
    // Screen.YoutubePlayer.createRoute(id).
    val back: () -> Unit = { navController.popBackStack() }
    val open: (String) -> Unit = { navController.navigate(it) }
    // topic is nullable, so the home route opens without one and the screen keeps the feed its
    // view model already holds.
    composable(Screen.YoutubeHome.route, arguments = listOf(navArgument("topic") { type = NavType.StringType; nullable = true })) { entry ->
        YoutubeHomeScreen(entry.arguments?.getString("topic"), hiltViewModel(), open, back)
    }
    // Search and settings share the home's view model (its search, history and filter).
    composable(Screen.YoutubeSearch.route) {
        // getBackStackEntry throws when the home entry is not on the back stack, so search and
        // settings are only reachable after home has been opened.
        YoutubeSearchScreen(hiltViewModel(navController.getBackStackEntry(Screen.YoutubeHome.route)), open, back)
    }
    composable(Screen.YoutubeSettings.route) {
        YoutubeSettingsScreen(hiltViewModel(navController.getBackStackEntry(Screen.YoutubeHome.route)), back)
    }
    composable(Screen.YoutubeChannel.route, arguments = listOf(navArgument("channelId") { type = NavType.StringType })) { entry ->
        YoutubeChannelScreen(URLDecoder.decode(entry.arguments?.getString("channelId").orEmpty(), "UTF-8"), hiltViewModel(), open, back)
    }
    composable(
        Screen.YoutubePlaylist.route,
        arguments = listOf(navArgument("playlistId") { type = NavType.StringType }, navArgument("playlistName") { type = NavType.StringType }),
    ) {
        // The playlist arguments are declared so the route matches, but the screen reads neither
        // itself; it only shows viewModel.playlistName as a fallback title.
        YoutubePlaylistScreen(hiltViewModel(), open, back)
    }
    // A null seedId opens the shorts feed with no starting video; otherwise the id is URL-decoded
    // first.
    composable(Screen.YoutubeShorts.route, arguments = listOf(navArgument("seedId") { type = NavType.StringType; nullable = true })) { entry ->
        YoutubeShortsScreen(entry.arguments?.getString("seedId")?.let { URLDecoder.decode(it, "UTF-8") }, hiltViewModel(), back)
    }
    // autoDownload travels as a string with the default "false"; only the exact text "true" turns
    // it on.
    composable(
        Screen.YoutubePlayer.route,
        arguments = listOf(navArgument("videoId") { type = NavType.StringType }, navArgument("autoDownload") { type = NavType.StringType; defaultValue = "false" }),
    ) { entry ->
        YoutubePlayerScreen(entry.arguments?.getString("videoId").orEmpty(), entry.arguments?.getString("autoDownload") == "true", hiltViewModel(), open, back)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubeHomeScreen(topic: String?, viewModel: YoutubeHomeViewModel, open: (String) -> Unit, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    // Keyed on the topic argument, and skipped when the view model already shows that topic, so
    // coming back to home with the same topic does not refetch the feed.
    LaunchedEffect(topic) { if (topic != null && topic != state.topic) viewModel.loadHomeFeed(topic) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        FlowRow {
            TextButton(onClick = onBack) { Text("Back") }
            TextButton(onClick = { open(Screen.YoutubeSearch.route) }) { Text("Search YouTube") }
            TextButton(onClick = { open(Screen.YoutubeShorts.createRoute()) }) { Text("Shorts") }
            TextButton(onClick = { viewModel.loadTrending(isRefresh = true) }) { Text("Trending") }
            TextButton(onClick = { open(Screen.YoutubeSettings.route) }) { Text("YouTube settings") }
        }
        FlowRow {
            // The selected country is marked with brackets, for example "[KE]" when state.country
            // is "KE".
            listOf("US", "KE", "TZ").forEach { c -> TextButton(onClick = { viewModel.setCountry(c) }) { Text(if (c == state.country) "[$c]" else c) } }
            TextButton(onClick = { viewModel.loadHomeFeed(isRefresh = true) }) { Text("Refresh") }
        }
        FlowRow {
            // Falls back to the fixed FeedListUtils list until the view model has categories, so
            // this row is never empty.
            state.categories.ifEmpty { FeedListUtils.CATEGORIES }.forEach { cat ->
                TextButton(onClick = { viewModel.selectCategory(cat); viewModel.loadHomeFeed(cat) }) {
                    // Brackets mark the topic only on the HOME tab; while trending is shown no
                    // category is marked.
                    Text(if (state.tab == FeedTab.HOME && cat == state.topic) "[$cat]" else cat)
                }
            }
        }
        // MiniPlayer draws nothing unless the shared player manager is in MINI mode with a current
        // video.
        MiniPlayer(viewModel.playerManager, open)
        if (state.tab == FeedTab.TRENDING) Button(onClick = { viewModel.backToHome() }) { Text("Back to home") }
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text("Error: $it") }
        // The shorts row appears only when shorts were loaded; tapping one opens the shorts screen
        // seeded with that short's id.
        if (state.shorts.isNotEmpty()) {
            Row { Text("Shorts"); TextButton(onClick = { viewModel.refreshShorts() }) { Text("Refresh shorts") } }
            FlowRow {
                state.shorts.forEach { s -> TextButton(onClick = { open(Screen.YoutubeShorts.createRoute(s.id)) }) { Text(s.title) } }
            }
        }
        Text(if (state.tab == FeedTab.HOME) "Feed: ${state.topic} (${state.videos.size})" else "Trending / results (${state.videos.size})")
        // VideoRow calls onPlay before it navigates, so the watch is recorded before the player
        // opens.
        state.videos.forEach { v -> VideoRow(v, open, onPlay = { viewModel.recordWatch(v) }, onDownload = { viewModel.fetchDownloadOptions(v) }) }
        // Load more shows only when another page exists and the list is not empty; its label
        // changes while that page loads.
        if (state.hasMore && state.videos.isNotEmpty()) Button(onClick = { viewModel.loadMore() }) { Text(if (state.isLoadingMore) "Loading more…" else "Load more") }
    }
    // Placed outside the Column so it overlays the screen; it draws nothing until a video has been
    // picked for download.
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubeSearchScreen(viewModel: YoutubeHomeViewModel, open: (String) -> Unit, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val history by viewModel.searchHistory.collectAsState()
    val related by viewModel.relatedForSearch.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    // query and searched are remembered locally and reset when the screen leaves, while results
    // live in the shared view model.
    var query by remember { mutableStateOf("") }
    // Results come from the same uiState.videos as the home feed, so this flag keeps feed videos
    // from being shown as results and hides history once a search has run.
    var searched by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        // Every keystroke both updates the field and requests suggestions for the new text.
        TextField(query, { query = it; viewModel.loadSuggestions(it) }, label = { Text("Search YouTube") })
        Button(onClick = { searched = true; viewModel.search(query) }) { Text("Search") }
        // Tapping a suggestion fills the field and searches it at once.
        state.suggestions.forEach { s -> Text(s, Modifier.clickable { query = s; searched = true; viewModel.search(s) }.padding(4.dp)) }
        if (!searched && history.isNotEmpty()) {
            Row { Text("Recent searches"); TextButton(onClick = { viewModel.clearSearchHistory() }) { Text("Clear history") } }
            history.forEach { h ->
                Row {
                    Text(h, Modifier.clickable { query = h; searched = true; viewModel.search(h) }.padding(4.dp))
                    // The contentDescription names the entry so screen readers can tell the "×"
                    // buttons apart.
                    TextButton(onClick = { viewModel.removeSearch(h) }, Modifier.semantics { contentDescription = "Remove $h" }) { Text("×") }
                }
            }
        }
        if (state.isSearching) Text("Searching…")
        state.error?.let { Text("Error: $it") }
        // Results stay hidden while a search is running, so old results are not shown as the new
        // ones.
        if (searched && !state.isSearching) {
            Text("Results: ${state.videos.size}")
            state.videos.forEach { v ->
                VideoRow(v, open, onPlay = { viewModel.recordWatch(v) }, onDownload = { viewModel.fetchDownloadOptions(v) })
                // Related videos load into the separate relatedForSearch flow and are listed below
                // all results, not under the tapped video.
                TextButton(onClick = { viewModel.loadRelatedForSearch(v.id) }, Modifier.semantics { contentDescription = "Related to ${v.title}" }) { Text("Related") }
            }
        }
        if (related.isNotEmpty()) {
            Text("Related videos")
            related.forEach { v -> VideoRow(v, open, onPlay = { viewModel.recordWatch(v) }, onDownload = { viewModel.fetchDownloadOptions(v) }) }
        }
    }
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubeSettingsScreen(viewModel: YoutubeHomeViewModel, onBack: () -> Unit) {
    val filter by viewModel.filterPrefs.collectAsState()
    Column(Modifier.padding(8.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        Row {
            Text("Hide shorts in lists")
            // Each toggle builds a fresh FeedFilter with only hideShorts set, so any other
            // FeedFilter fields take their constructor defaults.
            Switch(filter.hideShorts, { viewModel.updateFilter(FeedFilter(hideShorts = it)) }, Modifier.semantics { contentDescription = "Hide shorts" })
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubeChannelScreen(channelId: String, viewModel: YoutubeChannelViewModel, open: (String) -> Unit, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val subscriptions by viewModel.subscriptions.collectAsState()
    val notifications by viewModel.isNotificationsEnabled.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    val scroll = rememberScrollState()
    // Runs again whenever channelId changes, loading that channel and resetting the selected tab
    // to "videos".
    LaunchedEffect(channelId) { viewModel.loadChannel(channelId); viewModel.selectTab("videos") }
    // When the screen leaves composition or the channel changes, the current scroll offset is
    // handed to the view model with 0 as the second value.
    DisposableEffect(channelId) { onDispose { viewModel.saveScrollPosition(scroll.value, 0) } }
    Column(Modifier.fillMaxSize().verticalScroll(scroll).padding(8.dp)) {
        TextButton(onClick = onBack) { Text("Back") }
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text("Error: $it") }
        // Until a channel is loaded, the rest of the column is skipped; the loading and error
        // texts above still show.
        val channel = state.channel ?: return@Column
        Text(channel.name.orEmpty())
        channel.subscriberCount?.let { Text("$it subscribers") }
        // Subscription status comes from the subscriptions flow by id, so the button label changes
        // when the store updates, not on the tap itself.
        val subscribed = subscriptions.any { it.id == channel.id }
        Row {
            Button(onClick = { viewModel.toggleSubscribe() }) { Text(if (subscribed) "Unsubscribe" else "Subscribe") }
            // The notification toggle is offered only for subscribed channels and flips the
            // current notifications value.
            if (subscribed) TextButton(onClick = { viewModel.setNotificationState(!notifications) }) { Text(if (notifications) "Notifications on" else "Notifications off") }
        }
        FlowRow {
            listOf("videos", "shorts", "live", "playlists", "about").forEach { t ->
                TextButton(onClick = { viewModel.selectTab(t) }) { Text(if (t == state.selectedTab) "[$t]" else t) }
            }
        }
        // "about" and "playlists" draw from channel data; any other tab name looks up its own
        // paging state in state.tabs.
        when (state.selectedTab) {
            "about" -> Text(channel.description ?: "No description")
            "playlists" -> {
                state.playlists.forEach { p ->
                    Text("${p.title} (${p.streamCount} videos)", Modifier.clickable { open(Screen.YoutubePlaylist.createRoute(p.playlistId, p.title.orEmpty())) }.padding(4.dp))
                }
                if (state.hasMorePlaylists) Button(onClick = { viewModel.loadMore() }) { Text("Load more") }
            }
            else -> {
                // The tab entry can be null before its first load starts; the ?. chains below then
                // draw nothing.
                val tab = state.tabs[state.selectedTab]
                if (tab?.isInitialLoading == true) Text("Loading…")
                // onPlay is empty, so videos opened from a channel are not recorded as watched.
                tab?.items?.forEach { v -> VideoRow(v, open, onPlay = {}, onDownload = { viewModel.fetchDownloadOptions(v) }) }
                if (tab?.nextPage != null) Button(onClick = { viewModel.loadMore() }) { Text("Load more") }
            }
        }
    }
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubePlaylistScreen(viewModel: YoutubePlaylistViewModel, open: (String) -> Unit, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        TextButton(onClick = onBack) { Piece(BackIconLambda.INSTANCE); Text("Back") }
        // Uses the name passed in the route while the loaded title is still blank.
        Text(state.title.ifBlank { viewModel.playlistName })
        if (state.isLoading) Text("Loading…")
        state.error?.let { Text("Error: $it") }
        // downloadIcon adds the icon before each Download label on this screen only.
        state.videos.forEach { v -> VideoRow(v, open, onPlay = {}, onDownload = { viewModel.fetchDownloadOptions(v) }, downloadIcon = true) }
        // Load more is hidden during a full load and shown while more pages remain.
        if (state.hasMore && !state.isLoading) Button(onClick = { viewModel.loadMore() }) { Text(if (state.isLoadingMore) "Loading more…" else "Load more") }
    }
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubeShortsScreen(seedId: String?, viewModel: ShortsViewModel, onBack: () -> Unit) {
    val state by viewModel.uiState.collectAsState()
    val counts by viewModel.commentCounts.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val hasMoreComments by viewModel.hasMoreComments.collectAsState()
    val loadingComments by viewModel.isLoadingComments.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    // index is the local position in state.videos; it is not stored in the view model.
    var index by remember { mutableIntStateOf(0) }
    var showComments by remember { mutableStateOf(false) }
    // Loads the shorts feed once per seedId value.
    LaunchedEffect(seedId) { viewModel.loadInitialShorts(seedId) }
    // getOrNull turns an empty list or an index past the end into null instead of throwing.
    val current = state.videos.getOrNull(index)
    // Keyed on the current video's id, so each new short tells the view model the page index and
    // fetches that short's comment count once.
    LaunchedEffect(current?.id) { current?.let { viewModel.onPageChanged(index); viewModel.fetchCommentCount(it.id) } }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        Row {
            TextButton(onClick = onBack) { Text("Back") }
            // Refresh goes back to the first short and hides comments before reloading with the
            // same seed.
            TextButton(onClick = { index = 0; showComments = false; viewModel.refresh(seedId) }) { Text("Refresh") }
        }
        if (state.isLoading) Text("Loading…")
        // With no current short, "No shorts" appears only after loading ends, and nothing below is
        // drawn.
        if (current == null) { if (!state.isLoading) Text("No shorts"); return@Column }
        Text("${index + 1} / ${state.videos.size}: ${current.title}")
        current.channel?.name?.let { Text(it) }
        // A short counts as ready once its id is a key in resolvedStreams.
        Text(if (state.resolvedStreams.containsKey(current.id)) "Stream ready" else "Resolving stream…")
        Row {
            // Previous stops at index 0 and Next at the last short; both close the comments so
            // they never show under a different short.
            TextButton(onClick = { if (index > 0) { index--; showComments = false } }) { Text("Previous") }
            TextButton(onClick = { if (index < state.videos.size - 1) { index++; showComments = false } }) { Text("Next") }
        }
        Row {
            TextButton(onClick = { showComments = true; viewModel.loadComments(current.id) }) {
                // Shows "…" until a count arrives; if the formatted count is empty the label is
                // plain "Comments".
                val count = counts[current.id]?.let { viewModel.formatCommentCount(it.toLong()) } ?: "…"
                Text(if (count.isEmpty()) "Comments" else "Comments ($count)")
            }
            TextButton(onClick = { viewModel.toggleWatchLater(current) }) { Text("Watch later") }
            TextButton(onClick = { viewModel.fetchDownloadOptions(current) }) { Text("Download") }
        }
        if (showComments) {
            // The placeholder shows only when loading is over and there are no comments; the fixed
            // height is needed because a LazyColumn cannot be measured with the unbounded height
            // that verticalScroll passes down.
            if (comments.isEmpty() && !loadingComments) LazyColumn(Modifier.height(120.dp)) { item { EmptyCommentsContent(this) } }
            comments.forEach { c ->
                Text("${c.author}: ${c.text}")
                c.replies.forEach { r -> Text("    ↳ ${r.author}: ${r.text}") }
                // The replies button shows only while the comment has another page of replies to
                // fetch.
                if (c.repliesPage != null) TextButton(onClick = { viewModel.loadCommentReplies(c) }, Modifier.semantics { contentDescription = "Replies to ${c.author}" }) { Text("${c.replyCount} replies") }
            }
            if (hasMoreComments) TextButton(onClick = { viewModel.loadMoreComments() }) { Text("More comments") }
        }
    }
    val context = LocalContext.current
    // Shorts passes a hand-over, so a chosen format goes to ShortsDownloadAction instead of
    // startYoutubeDownload; the label is option.url for audio-only formats and the height
    // otherwise, for example 720 becomes "720".
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState) { manager, video, option ->
        val label = if (option.isAudioOnly) option.url else option.height?.toString()
        ShortsDownloadAction(DownloadRequest(option, label, option.isAudioOnly), manager, video.id, video.title, "", context).start()
    }
}

/** A video: its title opens the player, its channel the channel page; Download asks for the formats. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun VideoRow(video: YoutubeVideo, open: (String) -> Unit, onPlay: () -> Unit, onDownload: () -> Unit, downloadIcon: Boolean = false) {
    Column(Modifier.padding(vertical = 4.dp)) {
        // onPlay runs before navigation so the caller can record the watch first.
        Text(video.title, Modifier.clickable { onPlay(); open(Screen.YoutubePlayer.createRoute(video.id)) })
        Row {
            // Null parts are dropped before joining, so a row with channel "News", no views and
            // duration "4:10" reads "News · 4:10".
            Text(listOfNotNull(video.channel?.name, video.views, video.duration).joinToString(" · "),
                Modifier.clickable { video.channel?.id?.let { open(Screen.YoutubeChannel.createRoute(it)) } })
            // The label names the video so each Download button is distinct for screen readers.
            TextButton(onClick = onDownload, Modifier.semantics { contentDescription = "Download ${video.title}" }) { if (downloadIcon) Piece(DownloadIconLambda.INSTANCE); Text("Download") }
        }
    }
}

/**
 * The formats listed for a video; a choice goes to the downloads part. A failure to list them shows
 * a toast and closes the sheet.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun DownloadOptionsDialog(
    state: DownloadState,
    onDismiss: () -> Unit,
    handOver: (suspend (DownloadManager, YoutubeVideo, YoutubeQualityOption) -> Unit)? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on the error value: each new non-null error shows one toast and then clears the state
    // through onDismiss.
    LaunchedEffect(state.error) {
        state.error?.let { Toast.makeText(context, "Download options failed: $it", Toast.LENGTH_SHORT).show(); onDismiss() }
    }
    // Returns before building the dialog while no video is set; the error effect above still runs.
    val video = state.video ?: return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Download ${video.title}") },
        text = {
            Column {
                // The loading text shows alongside any formats already listed.
                if (state.isLoading) Text("Loading formats…")
                state.options.forEach { option ->
                    TextButton(onClick = {
                        val manager = EntryPointAccessors.fromApplication(context.applicationContext, DownloadManagerEntryPoint::class.java).downloadManager()
                        scope.launch {
                            if (handOver != null) {
                                // The hand-over runs on the main thread, then the dialog closes
                                // and the default download below is skipped.
                                withContext(Dispatchers.Main) { handOver(manager, video, option) }
                                onDismiss()
                                return@launch
                            }
                            // The default path passes "audio" as the format for audio-only options
                            // and empty strings for a missing audio URL or thumbnail.
                            val result = manager.startYoutubeDownload(
                                video.id, video.title, "", option.url, option.height?.toString(),
                                if (option.isAudioOnly) "audio" else option.format, option.audioUrl.orEmpty(), video.thumbnailUrl.orEmpty(),
                            )
                            withContext(Dispatchers.Main) {
                                // The toast reports whatever startYoutubeDownload returned, then
                                // the dialog closes.
                                Toast.makeText(context, "Download ${option.quality}: $result", Toast.LENGTH_SHORT).show()
                                onDismiss()
                            }
                        }
                    }) { Text("${option.quality} (${option.format})") }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun YoutubePlayerScreen(videoId: String, autoDownload: Boolean, viewModel: YoutubePlayerViewModel, open: (String) -> Unit, onBack: () -> Unit) {
    val loading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val video by viewModel.playerManager.currentVideo.collectAsState()
    val related by viewModel.playerManager.related.collectAsState()
    val playing by viewModel.playerManager.isPlaying.collectAsState()
    val likes by viewModel.playerManager.likeCount.collectAsState()
    val watchLater by viewModel.watchLater.collectAsState()
    val playlists by viewModel.playlists.collectAsState()
    val downloads by viewModel.downloadState.collectAsState()
    var playlistName by remember { mutableStateOf("") }
    val context = LocalContext.current
    // remember keeps a single entry-point lookup across recompositions.
    val subscriptionsStore = remember { EntryPointAccessors.fromApplication(context.applicationContext, PlayerScreenEntryPoint::class.java).subscriptionsStore() }
    // Starts from an empty list, so "Subscribe" shows until the store's first value arrives.
    val subscriptions by subscriptionsStore.subscriptions.collectAsState(emptyList())
    val scope = rememberCoroutineScope()
    // Reloads only when videoId changes, passing the autoDownload flag from the route.
    LaunchedEffect(videoId) { viewModel.loadVideo(videoId, autoDownload) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(8.dp)) {
        // Back leaves the video playing in the mini player.
        TextButton(onClick = { viewModel.minimize(); onBack() }) { Text("Back") }
        if (loading) Text("Opening video…")
        error?.let { Text("Error: $it") }
        // The manager can still hold an earlier video, such as the one in the mini player, so
        // nothing is drawn until its id matches the requested one.
        val v = video?.takeIf { it.id == videoId } ?: return@Column
        Text(v.title)
        // A negative like count is left out, so -1 shows no likes part at all.
        Text(listOfNotNull(v.channel?.name, v.views?.let { "$it views" }, likes.takeIf { it >= 0 }?.let { "$it likes" }).joinToString(" · "),
            Modifier.clickable { v.channel?.id?.let { open(Screen.YoutubeChannel.createRoute(it)) } })
        // Only channels with an id get the button, which is why ch.id!! below cannot be null.
        v.channel?.takeIf { it.id != null }?.let { ch ->
            val subscribed = subscriptions.any { it.id == ch.id }
            // Subscribing runs in the composition's scope, and the label follows the subscriptions
            // flow rather than the tap.
            TextButton(onClick = { scope.launch { if (subscribed) subscriptionsStore.unsubscribe(ch.id!!) else subscriptionsStore.subscribe(ch) } }) {
                Text(if (subscribed) "Unsubscribe" else "Subscribe")
            }
        }
        Row {
            // Shows Pause while playing or while the player is set to play when ready, so the
            // label does not flip to Play during buffering.
            Button(onClick = { viewModel.togglePlayPause() }) { Text(if (playing || viewModel.playerManager.getPlayer()?.playWhenReady == true) "Pause" else "Play") }
            TextButton(onClick = { viewModel.toggleWatchLater(v) }) { Text(if (watchLater.any { it.id == v.id }) "Saved to watch later" else "Watch later") }
            TextButton(onClick = { viewModel.fetchDownloadOptions(v) }) { Text("Download") }
            // Unlike Back, this closes the player through close() instead of minimizing it.
            TextButton(onClick = { viewModel.close(); onBack() }) { Text("Close player") }
        }
        Text("My playlists")
        playlists.forEach { p ->
            val has = p.videos.any { it.id == v.id }
            // Each playlist button toggles membership by video id, addressing the playlist by
            // subjectId.
            TextButton(onClick = { if (has) viewModel.removeFromPlaylist(p.subjectId, v.id) else viewModel.addToPlaylist(p.subjectId, v) }) {
                Text("${p.name} (${p.videos.size})${if (has) " ✓" else ""}")
            }
        }
        Row {
            TextField(playlistName, { playlistName = it }, label = { Text("New playlist") })
            // A blank name creates nothing, but the field is cleared either way.
            TextButton(onClick = { if (playlistName.isNotBlank()) viewModel.createPlaylistWith(playlistName, v); playlistName = "" }) { Text("Create") }
        }
        Text("Up next")
        related.forEach { r -> VideoRow(r, open, onPlay = {}, onDownload = { viewModel.fetchDownloadOptions(r) }) }
    }
    DownloadOptionsDialog(downloads, viewModel::clearDownloadState)
}

/** The video left playing: play/pause, back to the player, or stop. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun MiniPlayer(manager: com.albelia.app.player.youtube.YoutubePlayerManager, open: (String) -> Unit) {
    val mode by manager.mode.collectAsState()
    val video by manager.currentVideo.collectAsState()
    val playing by manager.isPlaying.collectAsState()
    val v = video
    // video is copied into v so the null check smart-casts; the row shows only in MINI mode with a
    // video.
    if (mode != com.albelia.app.player.youtube.YoutubePlayerManager.PlayerMode.MINI || v == null) return
    Row {
        Text("Now playing: ${v.title}", Modifier.weight(1f).clickable { open(Screen.YoutubePlayer.createRoute(v.id)) })
        TextButton(onClick = { manager.togglePlayPause() }) { Text(if (playing || manager.getPlayer()?.playWhenReady == true) "Pause" else "Play") }
        // Stop releases the manager instead of just pausing it.
        TextButton(onClick = { manager.release() }) { Text("Stop") }
    }
}
