package com.albelia.app.presentation.movie

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import app.presentation.movie.LoadingIndicatorItem
import app.presentation.movie.PlayerBoxLayout
import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.player.SeriesPlayerManager
import com.albelia.app.player.SeriesPlayerManagerEntryPoint
import com.albelia.app.service.SeriesPlaybackService
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.delay
import theme.AppColors

/** The series player as the app holds it (one application-wide manager). */
@Composable
internal fun rememberSeriesPlayerManager(): SeriesPlayerManager {
    val context = LocalContext.current.applicationContext
    return remember { EntryPointAccessors.fromApplication(context, SeriesPlayerManagerEntryPoint::class.java).seriesPlayerManager() }
}

/**
 * A series (or movie): detail, staff, seasons, the episodes at the chosen resolution, related
 * titles, and the player over the selected episode (play/pause, seek, next/previous, quality,
 * minimise). Where continue watching holds the title, its season and episode come back at the
 * saved position; progress is saved while it plays.
 */
@Composable
fun SeriesDetailScreen(
    subjectId: String,
    onBack: () -> Unit,
    onOpenSubject: (MovieSubject) -> Unit,
    onOpenStaff: (String) -> Unit,
    viewModel: SeriesDetailViewModel = hiltViewModel(),
    historyViewModel: WatchHistoryViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val manager = rememberSeriesPlayerManager()
    val state by viewModel.uiState.collectAsState()
    val history by historyViewModel.history.collectAsState()
    val mode by manager.mode.collectAsState()
    val isPlaying by manager.isPlaying.collectAsState()
    val isBuffering by manager.isBuffering.collectAsState()
    val position by manager.currentPosition.collectAsState()
    val duration by manager.duration.collectAsState()
    var showMenu by remember { mutableStateOf(false) }
    var muted by remember { mutableStateOf(false) }
    var fullscreen by remember { mutableStateOf(false) }
    var resumeEntryUsed by remember { mutableStateOf(false) }
    val saved = history.firstOrNull { it.subjectId == subjectId }

    LaunchedEffect(subjectId) {
        viewModel.loadDetail(subjectId)
        // Coming back from the mini player: the episode that plays is the one shown.
        if (manager.currentSubjectId.value == subjectId) {
            manager.currentEpisode.value?.let(viewModel::syncSelectedEpisode)
            manager.restoreActive()
        }
    }
    LaunchedEffect(state.seasons, saved != null) {
        if (state.season == 0 && state.seasons.isNotEmpty()) {
            val playing = manager.currentEpisode.value?.se?.takeIf { manager.currentSubjectId.value == subjectId }
            viewModel.selectSeason((playing ?: saved?.lastSeason)?.takeIf { se -> state.seasons.any { it.se == se } } ?: state.seasons.first().se)
        }
    }
    // A season's episodes start with its first one (or the one continue watching left off).
    LaunchedEffect(state.episodes) {
        val selected = state.selectedEpisode
        if (state.episodes.isEmpty() || state.episodes.any { it.se == selected?.se && it.ep == selected.ep }) return@LaunchedEffect
        val entry = saved?.takeIf { !resumeEntryUsed && it.lastSeason == state.season }
        val episode = entry?.let { e -> state.episodes.firstOrNull { it.ep == e.lastEpisode && it.resolution == state.resolution } }
            ?: state.episodes.firstOrNull { it.resolution == state.resolution } ?: state.episodes.first()
        viewModel.selectEpisode(episode)
    }
    LaunchedEffect(state.selectedEpisode, state.forcePlay) {
        val episode = viewModel.uiState.value.selectedEpisode ?: return@LaunchedEffect
        if (!viewModel.consumeForcePlay()) return@LaunchedEffect
        val entry = saved?.takeIf { !resumeEntryUsed && it.lastSeason == episode.se && it.lastEpisode == episode.ep }
        resumeEntryUsed = true
        val resume = viewModel.consumeResumePosition().takeIf { it > 0 } ?: entry?.lastPositionMs ?: 0L
        manager.play(episode, subjectId, resume, forceReload = manager.currentEpisode.value != episode)
        ContextCompat.startForegroundService(context, Intent(context, SeriesPlaybackService::class.java))
    }
    // Progress is read from the player every few seconds and saved to continue watching.
    LaunchedEffect(mode) {
        while (mode != SeriesPlayerManager.PlayerMode.NONE) {
            delay(3_000)
            manager.updatePosition()
            viewModel.saveProgress(manager.currentPosition.value, manager.duration.value)
        }
    }
    DisposableEffect(Unit) {
        onDispose {
            manager.updatePosition()
            viewModel.saveProgress(manager.currentPosition.value, manager.duration.value)
        }
    }

    val detail = state.detail
    MoviePage(detail?.title ?: "Series", onBack) {
        if (state.isLoading) LoadingIndicatorItem()
        state.error?.let { Text(it, color = AppColors.TextSecondary) }
        if (detail == null && !state.isLoading) TextButton(onClick = viewModel::retry) { Text("Retry") }
        detail?.let { d ->
            Text(listOfNotNull(d.genre, d.totalEpisode?.let { "$it episodes" }).joinToString(" · "), color = AppColors.TextSecondary)
            d.description?.let { Text(it, color = AppColors.TextSecondary) }
            Row {
                d.staffList.orEmpty().forEach { staff ->
                    TextButton(onClick = { staff.staffId?.let(onOpenStaff) }) { Text(staff.name ?: "Staff") }
                }
            }
        }
        val episode = state.selectedEpisode
        if (episode != null && mode == SeriesPlayerManager.PlayerMode.ACTIVE) {
            Box(modifier = Modifier.height(120.dp)) {
                PlayerBoxLayout(
                    isPlaying = isPlaying,
                    isBuffering = isBuffering,
                    isMuted = muted,
                    isFullscreen = fullscreen,
                    positionMs = position,
                    durationMs = duration,
                    title = episode.title ?: "S${episode.se} E${episode.ep}",
                    currentQuality = state.resolution,
                    onPlayClick = manager::togglePlayPause,
                    onPauseClick = manager::togglePlayPause,
                    onSelectPrevious = { state.episodes.firstOrNull { it.ep == episode.ep - 1 && it.resolution == episode.resolution }?.let(viewModel::selectEpisode) },
                    onSelectNext = { state.episodes.firstOrNull { it.ep == episode.ep + 1 && it.resolution == episode.resolution }?.let(viewModel::selectEpisode) },
                    onSeek = { manager.seekTo(it); manager.updatePosition() },
                    onMutedChange = { muted = it; manager.player?.volume = if (it) 0f else 1f },
                    onShowMenuChange = { showMenu = it },
                    onFullscreenChange = { fullscreen = it },
                    onSettingsClick = manager::cycleResizeMode,
                    episodes = state.episodes,
                    onSelectEpisode = { showMenu = false },
                    showMenu = showMenu,
                    onMenuClick = { showMenu = !showMenu },
                )
            }
            Row {
                TextButton(onClick = { manager.minimizePlayer(); onBack() }) { Text("Minimise") }
                TextButton(onClick = { viewModel.downloadEpisodes(listOf(episode)) }) { Text("Download episode") }
            }
        } else if (episode != null) {
            Row {
                TextButton(onClick = { viewModel.selectEpisode(episode) }) { Text("Play S${episode.se} E${episode.ep}") }
                if (mode == SeriesPlayerManager.PlayerMode.MINI) TextButton(onClick = manager::restoreActive) { Text("Restore") }
            }
        }
        if (state.seasons.size > 1) ChipRow(state.seasons.map { "Season ${it.se}" }, "Season ${state.season}") { i -> viewModel.selectSeason(state.seasons[i].se) }
        // The season's resolutions, with those its episodes came in.
        val resolutions = (state.seasons.firstOrNull { it.se == state.season }?.resolutions.orEmpty().map { it.resolution } + state.availableResolutions)
            .filter { it > 0 }.distinct().sorted()
        if (resolutions.size > 1) {
            ChipRow(resolutions.map { "${it}p" }, "${state.resolution}p") { i ->
                manager.updatePosition()
                viewModel.selectResolution(resolutions[i], manager.currentPosition.value)
            }
        }
        if (state.isLoadingEpisodes) LoadingIndicatorItem()
        if (state.episodesFailed) TextButton(onClick = viewModel::retryEpisodes) { Text("Retry episodes") }
        val shown = state.episodes.filter { it.resolution == state.resolution }.ifEmpty { state.episodes }
        shown.forEach { ep ->
            val current = ep.se == episode?.se && ep.ep == episode.ep
            Text(
                (if (current) "▶ " else "") + (ep.title ?: "Episode ${ep.ep}") + " · ${ep.resolution}p",
                color = if (current) AppColors.TextPrimary else AppColors.TextSecondary,
                modifier = Modifier.clickable { viewModel.selectEpisode(ep) }.padding(vertical = 4.dp),
            )
        }
        if (shown.isNotEmpty()) TextButton(onClick = { viewModel.downloadEpisodes(shown) }) { Text("Download season") }
        state.related?.takeIf { it.isNotEmpty() }?.let { related ->
            Text("Related", color = AppColors.TextPrimary)
            related.forEach { SubjectRow(it, onOpenSubject) }
        }
    }
}
