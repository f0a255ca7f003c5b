/*
 * Shows one reel at a time out of a feed held by ReelsPlayerViewModel, which also holds the
 * current index, the comments state and the share text. The post id starts the initial load, and
 * paging just reports a new index to the view model. Sharing is a one-shot event flow: the view
 * model emits, and this screen builds a text share intent from the current state. Comments are a
 * capped list under the post with their own loading and paging flags.
 */
package com.albelia.app.presentation.reels

import android.content.Intent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.sheet.EmptyCommentsContent
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import app.presentation.movie.LoadingIndicatorItem
import com.albelia.app.presentation.movie.MoviePage
import theme.AppColors

/** The reels player: the post shown with its author and caption, previous/next through the feed, comments, download and share. */
@Composable
fun ReelsPlayerScreen(
    postId: String,
    onBack: () -> Unit,
    viewModel: ReelsPlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    LaunchedEffect(postId) { viewModel.loadInitialPost(postId) }
    // Collected for as long as the screen is shown; each event reads the current state value, not
    // the snapshot captured at composition, so the newest share text is sent.
    LaunchedEffect(Unit) {
        viewModel.shareEvent.collect {
            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, viewModel.uiState.value.shareConfigText)
            // The chooser lets the user pick a target each time; the new-task flag lets the start
            // work from a context that is not an Activity.
            context.startActivity(Intent.createChooser(send, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
    // getOrNull gives null for an empty feed or an index out of range, so the post block is
    // skipped instead of throwing.
    val post = state.posts.getOrNull(state.currentIndex)
    MoviePage("Reels", onBack) {
        if (state.isLoading) LoadingIndicatorItem()
        state.errorMessage?.let { Text(it, color = AppColors.TextSecondary) }
        post?.let { p ->
            Text("@${p.user?.nickname.orEmpty()} · ${p.description.orEmpty()}", color = AppColors.TextPrimary)
            // The position is shown from 1: index 0 of 5 posts reads "1 of 5".
            Text("${state.currentIndex + 1} of ${state.posts.size}", color = AppColors.TextSecondary)
            Row {
                // Previous is hidden on the first post and Next on the last, so onPageChanged only
                // receives indices inside the list.
                if (state.currentIndex > 0) TextButton(onClick = { viewModel.onPageChanged(state.currentIndex - 1) }) { Text("Previous") }
                if (state.currentIndex < state.posts.size - 1) TextButton(onClick = { viewModel.onPageChanged(state.currentIndex + 1) }) { Text("Next") }
            }
            Row {
                TextButton(onClick = viewModel::toggleComments) { Text(if (state.isCommentsOpen) "Hide comments" else "Comments") }
                TextButton(onClick = viewModel::downloadCurrentReel) { Text("Download") }
                TextButton(onClick = viewModel::triggerShare) { Text("Share") }
            }
        }
        if (state.isCommentsOpen) {
            // Caps the comment list at 320 dp; longer lists scroll inside it.
            LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                // The empty view waits until loading ends, so it does not flash before comments
                // arrive.
                if (state.comments.isEmpty() && !state.isCommentsLoading) item { EmptyCommentsContent(this) }
                items(state.comments) { c -> Text("${c.user?.nickname.orEmpty()}: ${c.content.orEmpty()}", color = AppColors.TextSecondary) }
            }
            if (state.isCommentsLoading) LoadingIndicatorItem()
            // More comments shows only when the view model reports another page and none is
            // loading.
            if (state.commentsHasMore && !state.isCommentsLoading) TextButton(onClick = viewModel::loadMoreComments) { Text("More comments") }
        }
    }
}
