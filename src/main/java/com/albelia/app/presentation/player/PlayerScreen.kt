/*
 * Draws the live channel player as one scrolling column and sends every control to one of two view
 * models. PlayerViewModel owns playback and its state: sources, metadata, errors, track options
 * and the flags read here. ModernPlayerViewModel only holds which panels are open and the channel
 * browser's categories. Effects keyed on the channel and source ids start loading, and a WebView
 * source URL that appears in state is passed on through onOpenWebView. Each selector row applies
 * the pick on the player first and only then closes its panel.
 */
package com.albelia.app.presentation.player

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.ui.PlayerView
import app.player.PlayerActionHandler
import app.player.PlayerViewBinder
import ui.ResizeMode
import theme.AppColors

/**
 * The live player: the channel's stream from its sources (the next source is tried on an error),
 * with play/pause, ±10 s, quality, audio and subtitle choices, audio-only, minimise (background
 * play) and picture-in-picture. A WebView source opens the WebView player. [ModernPlayerViewModel]
 * keeps the controls' visibility, which selector is open and the channel browser (categories with
 * their channels, loaded with the source's metadata); it is handed no player, since clearing it
 * releases the one it holds and the live player may play on in the background.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PlayerScreen(
    channelId: Int,
    sourceId: Int,
    onOpenWebView: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: PlayerViewModel = hiltViewModel(),
    modern: ModernPlayerViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val controls by modern.state.collectAsState()
    // Keyed on sourceId, so the browser metadata is fetched again only when the source changes,
    // not on every recomposition.
    LaunchedEffect(sourceId) { modern.loadMedia(sourceId) }
    // The handler is remembered per view model, so the same instance serves every recomposition;
    // it is called with a channel id from the channel browser.
    val onChannel = remember(viewModel) { PlayerActionHandler(viewModel, 2) }
    // This is null when the context is not an Activity; the picture-in-picture button then does
    // nothing and the binder is told PiP is off.
    val activity = LocalContext.current as? Activity
    // Restarts whenever either id changes; the previous load's coroutine is cancelled by the
    // effect restart.
    LaunchedEffect(channelId, sourceId) { viewModel.loadAndPlay(channelId, sourceId) }
    // Fires once per distinct URL value; while the URL is null nothing is opened.
    LaunchedEffect(state.webViewSourceUrl) { state.webViewSourceUrl?.let(onOpenWebView) }
    // Runs again only if the view model instance changes; the handler, invoked with the effect
    // scope, supplies the dispose result.
    DisposableEffect(viewModel) { PlayerActionHandler(viewModel, 3)(this) as DisposableEffectResult }
    // This is local UI state, so the chosen resize mode starts again at FIT whenever the screen
    // leaves the composition.
    val resizeMode = remember { mutableStateOf(ResizeMode.FIT) }
    val onSubtitle = remember(viewModel) { PlayerActionHandler(viewModel, 1) }
    val onExoQuality = remember(viewModel) { PlayerActionHandler(viewModel, 4) }
    val onExoAudio = remember(viewModel) { PlayerActionHandler(viewModel, 7) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        Text(state.metadata?.title ?: "Channel $channelId", color = AppColors.TextPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        state.metadata?.now_playing?.let { Text(it, color = AppColors.TextSecondary) }
        if (state.isPlayingHls && !state.isAudioOnly) {
            // The factory builds the PlayerView once, while the binder runs on each recomposition
            // with the current fullscreen, picture-in-picture and resize values. Audio-only mode
            // removes the view from the layout.
            AndroidView({ PlayerView(it) }, Modifier.fillMaxWidth().height(200.dp), update = PlayerViewBinder(viewModel, state.isFullscreen, activity?.isInPictureInPictureMode == true, resizeMode))
        }
        when {
            // The order sets priority: an error hides the loading and playing lines, and buffering
            // shows "Loading…" even while playing; when no case holds, no status line is drawn.
            state.errorMessage != null -> Text(state.errorMessage!!, color = AppColors.Error)
            state.isLoading || state.isBuffering -> Text("Loading…", color = AppColors.TextSecondary)
            state.isPlaying -> Text("Playing", color = AppColors.TextSecondary)
        }
        // Visibility lives in ModernPlayerViewModel, so it survives recomposition.
        Text(if (controls.showControls) "Hide controls" else "Show controls", color = AppColors.TextSecondary, modifier = Modifier.clickable { modern.toggleControlsVisibility() }.padding(4.dp))
        if (controls.showControls) FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.seekBackward() }) { Text("-10s") }
            Button(onClick = { viewModel.togglePlayPause() }) { Text(if (state.isPlaying) "Pause" else "Play") }
            Button(onClick = { viewModel.seekForward() }) { Text("+10s") }
            Button(onClick = { viewModel.toggleAudioOnly() }) { Text(if (state.isAudioOnly) "Video" else "Audio only") }
            // The view model is told before navigating away, so playback can go on in the
            // background after the screen is left.
            Button(onClick = { viewModel.minimizeManual(); onBack() }) { Text("Minimise") }
            // This uses default parameters, so the window takes the platform's default aspect
            // ratio and actions.
            Button(onClick = { activity?.enterPictureInPictureMode(android.app.PictureInPictureParams.Builder().build()) }) { Text("Picture in picture") }
            // Cycles through the enum in declaration order and wraps to the first: with three
            // entries and ordinal 2, (2 + 1) % 3 = 0.
            Button(onClick = { resizeMode.value = ResizeMode.entries[(resizeMode.value.ordinal + 1) % ResizeMode.entries.size] }) { Text("Resize: ${resizeMode.value.name.lowercase()}") }
            Button(onClick = { modern.showQualitySelector() }) { Text("Quality") }
            Button(onClick = { modern.showAudioSelector() }) { Text("Audio") }
            Button(onClick = { modern.showSubtitleSelector() }) { Text("Subtitles") }
            Button(onClick = { modern.showChannelBrowser() }) { Text("Channels") }
        }
        // The current source gets a "▶" prefix, matched by id, and an untitled source shows as
        // "Source <id>"; tapping one switches source by hand.
        Choices("Sources", state.sources.map { s -> (s.title ?: "Source ${s.id}").let { if (s.id == state.selectedSource?.id) "▶ $it" else it } to { viewModel.manuallySelectSource(s) } })
        // Tapping applies the track choice first and then closes the panel; with no options,
        // Choices draws nothing, so an open panel can be empty.
        if (controls.showQualitySelector) Choices("Quality", state.exoQualityOptions.map { q -> q.resolution to { onExoQuality(q); modern.hideQualitySelector() } })
        if (controls.showAudioSelector) Choices("Audio", state.exoAudioOptions.map { a -> a.language to { onExoAudio(a); modern.hideAudioSelector() } })
        // "Off" is always first and passes null, so this panel is never empty even without
        // subtitles in the metadata.
        if (controls.showSubtitleSelector) Choices("Subtitles", listOf("Off" to { onSubtitle(null); modern.hideSubtitleSelector() }) + state.metadata?.subtitles.orEmpty().map { s -> s.label to { onSubtitle(s); modern.hideSubtitleSelector() } })
        // Each category becomes its own titled row; a category with no channels is skipped by
        // Choices.
        if (controls.showChannelBrowser) controls.categories.forEach { c -> Choices(c.name, c.channels.map { ch -> ch.title to { onChannel(ch.id); modern.hideChannelBrowser() } }) }
        Choices("Categories", state.categories.map { c -> c.name to {} })
    }
}

/**
 * Renders a bold title over a wrapping row of tappable labels; each pair is (label, action).
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun Choices(title: String, items: List<Pair<String, () -> Unit>>) {
    // An empty list draws nothing, not even the title, so callers can pass lists that may be
    // empty.
    if (items.isEmpty()) return
    Text(title, color = AppColors.TextPrimary, fontWeight = FontWeight.Bold)
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        items.forEach { (label, onClick) -> Text(label, color = AppColors.TextSecondary, modifier = Modifier.clickable(onClick = onClick).padding(4.dp)) }
    }
}

/** The WebView player: the source's page, as given. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebViewPlayerScreen(url: String, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onBack) { Text("Back") }
        Text(url, color = AppColors.TextSecondary, fontSize = 12.sp)
        // The factory runs only when the view is created, so the URL is loaded once; a later url
        // value does not reload this WebView. A plain WebViewClient keeps link navigation inside
        // the view instead of handing it to a browser.
        AndroidView({ WebView(it).apply { settings.javaScriptEnabled = true; webViewClient = WebViewClient(); loadUrl(url) } }, Modifier.fillMaxSize())
    }
}
