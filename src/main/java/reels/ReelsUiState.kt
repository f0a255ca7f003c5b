package reels

import com.albelia.app.data.dto.ReelComment
import com.albelia.app.data.dto.ReelPost

/** The reels player's state: the feed and its page cursor, the post shown, its comments sheet, the share caption. */
data class ReelsUiState(
    val posts: List<ReelPost> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val hasMore: Boolean = true,
    val cursor: Int = 1,
    val currentIndex: Int = 0,
    val isCommentsOpen: Boolean = false,
    val comments: List<ReelComment> = emptyList(),
    val isCommentsLoading: Boolean = false,
    val commentsHasMore: Boolean = true,
    val commentsCursor: Int = 1,
    val shareConfigText: String = "",
)
