package app.presentation.movie

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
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
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.player.SeriesPlayerManager
import com.albelia.app.presentation.coin.CoinStoreViewModel
import com.albelia.app.presentation.movie.ChipRow
import com.albelia.app.presentation.movie.MoviePage
import com.albelia.app.presentation.movie.ShortsPlayerManagerEntryPoint
import com.albelia.app.presentation.movie.ShortsPlayerViewModel
import com.albelia.app.service.SeriesPlaybackService
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.delay
import theme.AppColors

/**
 * The short-drama player: the drama's episodes (locked ones marked), the episode playing in the
 * app-wide series player (portrait), previous/next, resolution, save with position, share,
 * download, minimise; coin gating with the unlock dialog, auto-unlock, the not-enough-coins sheet
 * and the coin plans sheet. Coming back to the drama the mini player holds resumes that episode.
 */
@Composable
fun ShortsPlayerScreen(
    subjectId: String,
    initialEpisode: Int,
    resumePosition: Long,
    onBack: () -> Unit,
    viewModel: ShortsPlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val manager = remember { EntryPointAccessors.fromApplication(context.applicationContext, ShortsPlayerManagerEntryPoint::class.java).seriesPlayerManager() }
    val state by viewModel.uiState.collectAsState()
    val mode by manager.mode.collectAsState()
    val isPlaying by manager.isPlaying.collectAsState()

    LaunchedEffect(subjectId) {
        val held = manager.currentEpisode.value?.takeIf { manager.currentSubjectId.value == subjectId && manager.mode.value != SeriesPlayerManager.PlayerMode.NONE }
        if (held != null) viewModel.restoreFromMiniPlayer(held) else if (resumePosition > 0) viewModel.setResumePosition(resumePosition)
        viewModel.loadDetail(subjectId, held?.ep ?: initialEpisode)
    }
    LaunchedEffect(Unit) {
        viewModel.shareEvent.collect { text ->
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
            context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    LaunchedEffect(state.currentEpisode, state.forcePlay) {
        val episode = state.currentEpisode ?: return@LaunchedEffect
        val force = viewModel.consumeForcePlay()
        manager.play(episode, subjectId, viewModel.consumeResumePosition(), forceReload = force && manager.currentEpisode.value != episode, isPortrait = true)
        ContextCompat.startForegroundService(context, Intent(context, SeriesPlaybackService::class.java))
    }
    // A saved drama keeps its position while it plays.
    LaunchedEffect(mode) {
        while (mode != SeriesPlayerManager.PlayerMode.NONE) {
            delay(3_000)
            manager.updatePosition()
            viewModel.updateSavedPosition(manager.currentPosition.value)
        }
    }
    DisposableEffect(Unit) { onDispose { manager.updatePosition(); viewModel.updateSavedPosition(manager.currentPosition.value) } }

    MoviePage(state.seriesDetail?.title ?: "Short drama", onBack) {
        if (state.isLoading) LoadingIndicatorItem()
        state.errorMessage?.let { Text(it, color = AppColors.TextSecondary) }
        val episode = state.currentEpisode
        if (episode != null) {
            Text("Episode ${episode.ep}" + (if (isPlaying) " · playing" else "") + " · ${episode.resolution}p", color = AppColors.TextPrimary)
            Row {
                TextButton(onClick = viewModel::selectPreviousEpisode) { Text("Previous") }
                TextButton(onClick = manager::togglePlayPause) { Text(if (isPlaying) "Pause" else "Play") }
                TextButton(onClick = viewModel::selectNextEpisode) { Text("Next") }
                TextButton(onClick = { manager.minimizePlayer(); onBack() }) { Text("Minimise") }
            }
            Row {
                TextButton(onClick = { manager.updatePosition(); viewModel.toggleSaved(manager.currentPosition.value) }) { Text(if (state.canSavePosition) "Saved" else "Save") }
                TextButton(onClick = viewModel::triggerShare) { Text("Share") }
                TextButton(onClick = viewModel::toggleDownloadSheet) { Text("Download") }
                TextButton(onClick = viewModel::toggleEpisodeSheet) { Text("Episodes") }
            }
        }
        val resolutions = (state.seasons.flatMap { it.resolutions.orEmpty().map { r -> r.resolution } } + state.episodes.map { it.resolution })
            .filter { it > 0 }.distinct().sorted()
        if (resolutions.size > 1) {
            ChipRow(resolutions.map { "${it}p" }, "${episode?.resolution}p") { i ->
                manager.updatePosition()
                viewModel.selectResolution(resolutions[i], manager.currentPosition.value)
            }
        }
        Row {
            Checkbox(checked = state.autoUnlock, onCheckedChange = viewModel::toggleAutoUnlock)
            Text("Auto-unlock with coins", color = AppColors.TextSecondary, modifier = Modifier.padding(top = 12.dp))
        }
        if (state.isEpisodeLoading) LoadingIndicatorItem()
        if (state.episodeLoadFailed) TextButton(onClick = { viewModel.loadEpisodes(subjectId, state.selectedSeason, state.resolution) }) { Text("Retry episodes") }
        if (state.episodeSheetVisible) {
            state.episodes.forEach { ep ->
                val locked = !viewModel.isEpisodeAccessible(ep.ep)
                Text(
                    (if (ep.ep == episode?.ep) "▶ " else "") + "Episode ${ep.ep}" + if (locked) " 🔒" else "",
                    color = if (locked) AppColors.TextSecondary else AppColors.TextPrimary,
                    modifier = Modifier.clickable { viewModel.selectEpisode(ep) }.padding(vertical = 4.dp),
                )
            }
            TextButton(onClick = viewModel::dismissEpisodeSheet) { Text("Close episodes") }
        }
        if (state.downloadSheetVisible) DownloadSheet(episode, state.episodes.filter { viewModel.isEpisodeAccessible(it.ep) }) { list ->
            viewModel.downloadEpisodes(list)
            viewModel.dismissDownloadSheet()
            Toast.makeText(context, "${list.size} episode${if (list.size > 1) "s" else ""} added to downloads", Toast.LENGTH_SHORT).show()
        }
        if (state.unlockDialogVisible) {
            Text("Episode ${state.pendingUnlockEpisode} is locked. Unlock it with coins?", color = AppColors.TextPrimary)
            Row {
                TextButton(onClick = viewModel::confirmUnlock, enabled = !state.unlocking) { Text("Unlock") }
                TextButton(onClick = viewModel::dismissUnlockDialog) { Text("Cancel") }
            }
        }
        if (state.insufficientCoinsSheetVisible) {
            Text("Not enough coins to unlock this episode.", color = AppColors.TextPrimary)
            Row {
                TextButton(onClick = viewModel::openCoinPlansSheet) { Text("Buy coins") }
                TextButton(onClick = viewModel::dismissInsufficientCoinsSheet) { Text("Close") }
            }
        }
        if (state.coinPlansSheetVisible) CoinPlansSheet(viewModel)
    }
}

@Composable
private fun DownloadSheet(current: SeriesEpisode?, open: List<SeriesEpisode>, onDownload: (List<SeriesEpisode>) -> Unit) {
    Row {
        current?.let { TextButton(onClick = { onDownload(listOf(it)) }) { Text("Download this episode") } }
        if (open.isNotEmpty()) TextButton(onClick = { onDownload(open) }) { Text("Download all unlocked") }
    }
}

/** The coin plans, the payment methods (as the coin store has them) and the phone to pay from. */
@Composable
private fun CoinPlansSheet(viewModel: ShortsPlayerViewModel, store: CoinStoreViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val methods = store.uiState.collectAsState().value.methods.filter { it.autoGatewayContext != null }
    var planIndex by remember { mutableStateOf(0) }
    var methodIndex by remember { mutableStateOf(0) }
    var phone by remember { mutableStateOf("") }
    Text("Coin plans", color = AppColors.TextPrimary)
    val plan = state.coinPlans.getOrNull(planIndex)
    ChipRow(state.coinPlans.map { "${it.name} · ${it.coinAmount} coins" }, plan?.let { "${it.name} · ${it.coinAmount} coins" }) { planIndex = it }
    val method = methods.getOrNull(methodIndex)
    ChipRow(methods.map { it.name }, method?.name) { methodIndex = it }
    OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("Phone number") })
    state.coinPaymentMessage?.let { message ->
        Text(message, color = AppColors.TextSecondary)
        TextButton(onClick = viewModel::dismissCoinPaymentMessage) { Text("OK") }
    }
    Row {
        TextButton(
            onClick = { if (plan != null && method != null) viewModel.purchaseCoinPlan(plan.id, method.id.toLong(), phone) },
            enabled = !state.purchasing && plan != null && method != null,
        ) { Text("Buy coins with ${method?.name ?: "…"}") }
        TextButton(onClick = viewModel::dismissCoinPlansSheet) { Text("Close plans") }
    }
}
