/*
 * Composes one page of the Shorts pager. A page whose index falls inside the current video list
 * shows that video with its handlers and thumbnail, and any later index shows a skeleton
 * placeholder. The per-page callbacks are built here from the shared view model, player pool,
 * context and share state. Each callback captures the page's video, so an action taken on a page
 * targets the video shown there.
 */
package app.shorts.ui

import F.Z
import app.dispatch.VideoActionHandler
import app.dispatch.VideoShareAction
import app.sheet.ShortsSkeletonPage
import android.content.Context
import androidx.compose.foundation.layout.d_2
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.albelia.app.data.dto.YoutubeVideo
import com.albelia.app.player.youtube.ShortsPlayerPool
import com.albelia.app.presentation.youtube.shorts.ShortsViewModel

internal class ShortsPagerContent(
    private val pagerState: Z,
    private val viewModel: ShortsViewModel,
    private val playerPool: ShortsPlayerPool,
    private val onPageAction: (Any?) -> Unit,
    private val context: Context,
    private val videosState: State<VideosUiState>,
    private val shareState: MutableState<ShareState>,
    private val thumbnailUrls: State<Map<String, String>>,
) {
    @Composable
    fun PagerScope.Content(page: Int) {
        if (page < videosState.value.videos.size) {
            val video: YoutubeVideo = videosState.value.videos[page]
            // This is true only for the page index that pagerState.j() returns, so at most one
            // page is composed as visible.
            val isVisible = pagerState.j() == page
            ShortVideoPage(
                video = video,
                isVisible = isVisible,
                pageIndex = page,
                viewModel = viewModel,
                onPageAction = VideoActionHandler(playerPool, video, onPageAction, 22),
                onShareAction = VideoActionHandler(viewModel, video, shareState, 23),
                onSystemShareAction = VideoShareAction(video, context, 28),
                tumbnailUrl = thumbnailUrls.value[video.id] ?: "",
                modifier = d_2.d(Modifier, 1f),
            )
        } else {
            ShortsSkeletonPage()
        }
    }
}
