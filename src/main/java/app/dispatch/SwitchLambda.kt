/*
 * Runs many different one-argument callbacks for Compose screens through a single function class:
 * each instance stores two captured values and a case number, and invoke picks a branch by that
 * number. Each branch casts the incoming argument and the captured values to the types it expects.
 * It then updates state, calls a view model or callback, registers list or grid items, or builds
 * and returns an object. Several cases attach an observer or listener right away and return a
 * DisposeResult holding the pieces involved. The fields are never reassigned, so one instance
 * always runs the same branch with the same captured values.
 */
package app.dispatch

import android.content.Context
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.anim.SlideAnimationState
import app.catalog.StatusItem
import app.catalog.WhatsAppInstance
import app.cells.CellIndexLambda
import app.channels.ChannelSourceItem
import app.channels.ChannelSourcesHeader
import app.channels.ChannelSourcesLambdas
import app.channels.SourceComparator
import app.channels.SourceContentTypes
import app.effect.DisposeResult
import app.grid.GridKeyLambda
import app.items.ItemIndexLambda
import app.keys.KeyLambda
import app.lifecycle.ScreenLifecycleObserver
import app.list.ListLambdas
import app.list.ListRow
import app.movie.CategoryChip
import app.movie.MovieIndexLambda
import app.movie.MovieKeyLambda
import app.movie.MovieLambdas
import app.movie.MovieResultCard
import app.presentation.movie.MovieSearchUiState
import app.movie.PlayerOverlayMode
import app.movie.ShortsPlayerListener
import app.overlay.VideoOverlayState
import app.quality.QualityLambdas
import app.quality.QualityOption
import app.quality.QualityUiState
import app.query.QueryResolver
import app.radio.state.RadioLambdas
import app.radio.state.RadioResultItem
import app.radio.state.RadioStationItem
import app.radio.state.RadioUiState
import app.rows.RowIndexLambda
import app.status.StatusEvent
import app.status.StatusGridItem
import app.status.StatusLambdas
import app.status.StatusUiState
import app.tabs.PagerTabItem
import app.tabs.SharedLambdas
import app.tabs.TabCatalog
import app.web.TapTouchListener
import app.wrap.ListEntryLambda
import com.albelia.app.data.dto.ChannelSourcesData
import com.albelia.app.data.dto.Episode
import com.albelia.app.data.dto.MusicData
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.player.SeriesPlayerManager
import com.albelia.app.player.youtube.ShortsPlayerPool
import com.albelia.app.presentation.movie.MovieFilterViewModel
import com.albelia.app.presentation.movie.SeriesDetailViewModel
import com.albelia.app.presentation.movie.ShortsPlayerViewModel
import com.albelia.app.presentation.music.MusicPlayerViewModel
import com.albelia.app.presentation.payments.PaymentViewModel
import com.albelia.app.presentation.radio.RadioViewModel
import com.albelia.app.presentation.search.SearchViewModel
import com.albelia.app.presentation.whatsapp.StatusViewModel
import com.albelia.app.presentation.youtube.YoutubeHomeViewModel
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

// Shared one-argument lambda; caseIndex selects which body runs.
class SwitchLambda(
    @JvmField val primary: Any?,
    @JvmField val secondary: Any?,
    @JvmField val caseIndex: Int,
) : (Any?) -> Any? {

    /**
     * Secondary constructor that takes the callback first and the case number second; it only
     * reorders the arguments, so SwitchLambda(cb, 7, vm) builds the same object as
     * SwitchLambda(cb, vm, 7).
     */
    constructor(callback: (Any?) -> Any?, caseIndex: Int, secondary: Any?) : this(callback, secondary, caseIndex)

    /**
     * Each branch casts p1, primary and secondary to the types that case needs, so an instance
     * whose case number does not match its captured values throws ClassCastException on its first
     * call. The result type depends on the case: Unit for side effects, or a DisposeResult, an
     * IntOffset, a Boolean or a WebView.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        // Music item click: a non-null browseId is passed to primary as a category to open;
        // otherwise secondary receives the whole MusicData.
        0 -> {
            val musicData = p1 as MusicData
            val category = musicData.browseId
            if (category != null) {
                (primary as (Any?) -> Unit).invoke(category)
            } else {
                (secondary as (Any?) -> Unit).invoke(musicData)
            }
            Unit
        }
        // Close handler for the music video screen: the overlay is set to MINI before secondary
        // runs, so anything the back callback triggers already sees the mini state.
        1 -> {
            p1 as Long
            Log.d(
                "VideoFlow",
                "MusicVideoPlayerScreen onClose: -> MINI, navigating back",
            )
            (primary as MusicPlayerViewModel).videoOverlayState = VideoOverlayState.MINI
            (secondary as () -> Unit).invoke()
            Unit
        }
        2 -> {
            // One row is registered per token through the scope's U call with a null key; the same
            // tokens list feeds the content-type lambda and ListRow, so their indexes line up.
            val lazyListScope = p1 as C.o_2
            val tokens = primary as List<*>
            lazyListScope.U(
                tokens.size,
                null,
                ListIndexLambda(ListLambdas.itemContentType, tokens, 19),
                ComposableLambdaKt.composableLambdaInstance(
                    -632812321,
                    true,
                    ListRow(tokens, secondary as () -> Unit),
                ),
            )
            Unit
        }
        3 -> {
            // Attaches a screen observer built from the payment view model to the owner right
            // away, then returns a DisposeResult holding both; case 11 follows the same steps with
            // the YouTube home view model.
            val observer = ScreenLifecycleObserver(secondary as PaymentViewModel, 0)
            val owner = primary as LifecycleOwner
            owner.lifecycle.addObserver(observer)
            DisposeResult(owner, observer, 3)
        }
        4 -> {
            // Each height report stores the value and sets the boolean to true; this case never
            // sets the boolean back to false.
            val newHeight = p1 as Float
            (primary as MutableFloatState).floatValue = newHeight
            (secondary as MutableState<Boolean>).value = true
            Unit
        }
        5 -> {
            val lazyListScope = p1 as C.o_2
            // The captured RadioUiState is a plain value, not a State, so the results shown only
            // change when a new SwitchLambda is built with a newer state.
            val radioState = secondary as RadioUiState
            val results = radioState.searchResults
            lazyListScope.U(
                results.size,
                ItemIndexLambda(ItemKeyLambda(25), results, 17),
                ItemIndexLambda(RadioLambdas.resultContentType, results, 18),
                ComposableLambdaKt.composableLambdaInstance(
                    -632812321,
                    true,
                    RadioResultItem(results, radioState, primary as (Any?) -> Unit),
                ),
            )
            Unit
        }
        6 -> {
            val lazyListScope = p1 as C.o_2
            // Unlike case 5, this captures the State holder itself, so results come from its
            // current value each time the scope lambda runs, and the holder is passed on to every
            // station item.
            val radioStateState = primary as State<RadioUiState>
            val results = radioStateState.value.searchResults
            lazyListScope.U(
                results.size,
                ItemIndexLambda(ItemKeyLambda(26), results, 20),
                ItemIndexLambda(RadioLambdas.stationContentType, results, 21),
                ComposableLambdaKt.composableLambdaInstance(
                    -632812321,
                    true,
                    RadioStationItem(results, secondary as RadioViewModel, radioStateState),
                ),
            )
            Unit
        }
        7 -> {
            val query = p1 as String
            // If QueryResolver returns a page number, that number goes to primary and the search
            // query is left unchanged; a null result sends the raw text to onSearchQueryChange.
            val pageNumber = QueryResolver.resolve(query)
            if (pageNumber != null) {
                (primary as (Any?) -> Unit).invoke(pageNumber)
            } else {
                (secondary as SearchViewModel).onSearchQueryChange(query)
            }
            Unit
        }
        8 -> {
            val result = p1 as f.a_2
            val storageLauncherInstance = secondary as MutableState<WhatsAppInstance?>
            val requestingInstance = storageLauncherInstance.value
            // The pending instance is read and cleared before the result is checked, so it is used
            // up on success and on cancel alike, and a later result cannot reuse it.
            storageLauncherInstance.value = null
            val code = result.b
            // Only code -1 goes on to the grant path. The granted event fires only when both the
            // returned URI and the pending instance are non-null; otherwise nothing happens and
            // nothing is logged.
            if (code == -1) {
                val pickedUri = result.c?.data
                if (pickedUri != null && requestingInstance != null) {
                    Log.d(
                        "StatusScreen",
                        "Inline grant returned URI for $requestingInstance: $pickedUri",
                    )
                    (primary as StatusViewModel).onEvent(
                        StatusEvent.StorageAccessGrantedEvent(requestingInstance, pickedUri),
                    )
                }
            } else {
                Log.d("StatusScreen", "Inline grant cancelled (resultCode=$code)")
            }
            Unit
        }
        9 -> {
            val lazyGridScope = p1 as D.M_2
            val statusState = primary as State<StatusUiState>
            // visibleItems() is read once, and that one list backs the count, key, content type
            // and cell content, so all four agree on indexes in this pass.
            val smbResults = statusState.value.visibleItems()
            val p5 = lazyGridScope as D.p_2
            val keyFactory = GridKeyLambda(10)
            val smbResultsSize = smbResults.size
            val key = CellIndexLambda(keyFactory, smbResults, 4)
            val contentType = CellIndexLambda(StatusLambdas.itemContentType, smbResults, 5)
            p5.S(
                smbResultsSize,
                key,
                null,
                contentType,
                ComposableLambdaKt.composableLambdaInstance(
                    699646206,
                    true,
                    StatusGridItem(smbResults, statusState, secondary as StatusViewModel),
                ),
            )
            Unit
        }
        10 -> {
            // Returns a DisposeResult pairing the status item with the player; the player is not
            // touched here.
            val statusItem = primary as StatusItem
            DisposeResult(statusItem, secondary as ExoPlayer, 7)
        }
        11 -> {
            val observer = ScreenLifecycleObserver(secondary as YoutubeHomeViewModel, 2)
            val owner = primary as LifecycleOwner
            owner.lifecycle.addObserver(observer)
            DisposeResult(owner, observer, 8)
        }
        12 -> {
            val youtubeVideo = p1 as YoutubeVideo
            Log.d("YTSearchRelated", "related grid clicked: id=${youtubeVideo.id}")
            (secondary as YoutubeHomeViewModel).apply {
                recordWatch(youtubeVideo)
                loadRelatedForSearch(youtubeVideo.id)
            }
            (primary as (Any?) -> Unit).invoke(youtubeVideo)
            Unit
        }
        13 -> {
            val graphicsLayerScope = p1 as GraphicsLayerScope
            // Alpha comes straight from the secondary number state. The vertical shift is the
            // number returned by progress.d() times 80, so 0.5 gives a 40-pixel shift and 0 gives
            // none.
            graphicsLayerScope.alpha = (secondary as State<Number>).value.toFloat()
            graphicsLayerScope.translationY =
                ((primary as SlideAnimationState).progress.d() as Number).toFloat() * 80f
            Unit
        }
        14 -> {
            // Both d() values are rounded to the nearest integer, with ties going upward: 12.6 and
            // -3.4 give IntOffset(13, -3).
            IntOffset(
                ((primary as t.d_2<*, *>).d() as Number).toFloat().roundToInt(),
                ((secondary as t.d_2<*, *>).d() as Number).toFloat().roundToInt(),
            )
        }
        15 -> {
            // Pairs the shorts player pool with the context in a DisposeResult; nothing is started
            // here.
            val registry = primary as ShortsPlayerPool
            DisposeResult(registry, secondary as Context, 10)
        }
        16 -> {
            // False only for the first element equal to secondary; every later call keeps it.
            val filledOnce = primary as Ref.BooleanRef
            // With secondary equal to "b" and elements a, b, b, the calls return true, false,
            // true, so as a filter it drops only the first match. The flag lives in the shared
            // BooleanRef, so later passes that reuse the same ref drop nothing.
            if (filledOnce.element) {
                true
            } else {
                val init = p1
                if (init == secondary) {
                    filledOnce.element = true
                    false
                } else {
                    true
                }
            }
        }
        17 -> {
            val lazyGridScope = p1 as D.M_2
            // Qualities are read from the State's current value each time the grid scope lambda
            // runs; the selected-quality state goes to QualityOption for every cell.
            val qualities = (primary as State<QualityUiState>).value.qualities
            val keyFactory = KeyLambda(7)
            val qualitiesSize = qualities.size
            val key = ListEntryLambda(keyFactory, qualities, 13)
            val contentType = ListEntryLambda(QualityLambdas.contentType, qualities, 14)
            (lazyGridScope as D.p_2).S(
                qualitiesSize,
                key,
                null,
                contentType,
                ComposableLambdaKt.composableLambdaInstance(
                    699646206,
                    true,
                    QualityOption(secondary as MutableState<String?>, qualities),
                ),
            )
            Unit
        }
        18 -> {
            val context = p1 as Context
            val webView = WebView(context)
            // JavaScript stays off; the wide viewport together with overview mode lets the page
            // fit the view width.
            webView.settings.javaScriptEnabled = false
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            // Color 0 is fully transparent in ARGB, which matches the transparent body background
            // in the wrapped HTML.
            webView.setBackgroundColor(0)
            // Touches go through TapTouchListener, which is given secondary as its callback.
            webView.setOnTouchListener(TapTouchListener(secondary as () -> Unit))
            // The primary string becomes the body content; the head sets the viewport to device
            // width and removes tap highlighting.
            val wrappedHtml = "<!DOCTYPE html>\n" +
                "                    <html>\n" +
                "                    <head>\n" +
                "                        <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "                        <style>\n" +
                "                            body { margin: 0; padding: 0; background: transparent; }\n" +
                "                            * { -webkit-tap-highlight-color: transparent; }\n" +
                "                        </style>\n" +
                "                    </head>\n" +
                "                    <body>" +
                (primary as String) +
                "</body>\n                    </html>"
            // The page is loaded with a null base URL and UTF-8 encoding, and the configured
            // WebView is returned as this case's result.
            webView.loadDataWithBaseURL(null, wrappedHtml, "text/html", "UTF-8", null)
            webView
        }
        19 -> {
            val lazyListScope = p1 as C.o_2
            val sourcesData = secondary as ChannelSourcesData
            // A header item and then a separator are added before the sources, so they appear
            // above the sources in that order.
            C.o_2.T(
                lazyListScope,
                null,
                ComposableLambdaKt.composableLambdaInstance(2050089448, true, ChannelSourcesHeader(sourcesData)),
                3,
            )
            C.o_2.T(lazyListScope, null, ChannelSourcesLambdas.separator, 3)
            // sortedWith returns a new list and leaves sourcesData.sources unchanged; that sorted
            // copy backs the keys, content types and rows.
            val sources = sourcesData.sources.sortedWith(SourceComparator(0))
            val keyFactory = KeyLambda(9)
            lazyListScope.U(
                sources.size,
                ListEntryLambda(keyFactory, sources, 16),
                ListEntryLambda(SourceContentTypes.contentType, sources, 17),
                ComposableLambdaKt.composableLambdaInstance(
                    -632812321,
                    true,
                    ChannelSourceItem(sources, primary as (Any?) -> Unit),
                ),
            )
            Unit
        }
        20 -> {
            val intSize = p1 as IntSize
            (primary as MutableIntState).intValue = intSize.width.coerceAtLeast(1)
            (secondary as MutableIntState).intValue = intSize.height.coerceAtLeast(1)
            Unit
        }
        21 -> {
            val lazyListScope = p1 as C.o_2
            // The item count comes from the fixed TabCatalog.tabs list, not from any captured
            // value.
            val tabTitlesForHorizontal = TabCatalog.tabs
            C.o_2.V(
                lazyListScope,
                tabTitlesForHorizontal.size,
                SharedLambdas(2),
                ComposableLambdaKt.composableLambdaInstance(
                    790456315,
                    true,
                    PagerTabItem(primary as F.Z, secondary as h4.E_2),
                ),
                4,
            )
            Unit
        }
        22 -> {
            val combined = p1 as String
            (primary as (Any?, Any?) -> Unit).invoke(secondary as String, combined)
            Unit
        }
        23 -> {
            val combined = p1 as String
            (primary as MovieFilterViewModel).selectFilter(secondary as String, combined)
            Unit
        }
        24 -> {
            val lazyListScope = p1 as C.o_2
            val keyFactory = MovieKeyLambda(1)
            val categories = primary as List<*>
            // The one categories list feeds the keys, the position-based content type and the
            // CategoryChip content, so the three stay index-aligned.
            lazyListScope.U(
                categories.size,
                RowIndexLambda(keyFactory, categories, 27),
                ListPositionLambda(categories, 13),
                ComposableLambdaKt.composableLambdaInstance(
                    -1091073711,
                    true,
                    CategoryChip(categories, secondary as (Any?, Any?, Any?) -> Unit),
                ),
            )
            Unit
        }
        25 -> {
            val lazyGridScope = p1 as D.M_2
            val searchState = primary as MovieSearchUiState
            val results = searchState.results
            val keyFactory = MovieKeyLambda(3)
            val resultsSize = results.size
            val key = MovieIndexLambda(keyFactory, results, 3)
            val contentType = ListPositionLambda(results, 15)
            val p5 = lazyGridScope as D.p_2
            p5.S(
                resultsSize,
                key,
                null,
                contentType,
                ComposableLambdaKt.composableLambdaInstance(
                    1229287273,
                    true,
                    MovieResultCard(results, secondary as (Any?, Any?) -> Unit),
                ),
            )
            // The spinner item, keyed load_more_spinner, is added after all results, and only
            // while isLoadingMore is true.
            if (searchState.isLoadingMore) {
                D.M_2.b(p5, "load_more_spinner", SharedLambdas(13), MovieLambdas.loadMoreSpinner, 4)
            }
            Unit
        }
        26 -> {
            // Starts downloading the chosen episodes, then sets the boolean state to false.
            val selections = p1 as List<Episode>
            (primary as SeriesDetailViewModel).downloadEpisodes(selections)
            (secondary as MutableState<Boolean>).value = false
            Unit
        }
        27 -> {
            val offset = p1 as Offset
            (primary as SeriesPlayerManager).togglePlayPause()
            (secondary as MutableState<PlayerOverlayMode>).value = PlayerOverlayMode.CONTROLS_VISIBLE
            Unit
        }
        28 -> {
            // The listener is added to the player right away and returned inside a DisposeResult
            // together with the player.
            val shortVideo = ShortsPlayerListener(secondary as ShortsPlayerViewModel)
            val videoShort: Player = primary as ExoPlayer
            videoShort.addListener(shortVideo)
            DisposeResult(videoShort, shortVideo, 16)
        }
        else -> {
            // Reached for any caseIndex other than 0 to 28, including negative values: downloads
            // the list, closes the download sheet, then shows a toast.
            val list = p1 as List<Episode>
            (primary as ShortsPlayerViewModel).apply {
                downloadEpisodes(list)
                dismissDownloadSheet()
            }
            // The plural is used only above one: 3 gives "3 episodes added to downloads" and 1
            // gives "1 episode added to downloads".
            val countText = "${list.size} episode${if (list.size > 1) "s" else ""} added to downloads"
            Toast.makeText(secondary as Context, countText, 0).show()
            Unit
        }
    }
}
