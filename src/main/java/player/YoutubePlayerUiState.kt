/*
 * Holds one snapshot of what the YouTube player screen shows: the loaded video, channel and
 * related list, playback flags and positions, quality, subtitle and audio choices, open sheets,
 * comments with paging flags, like state and download options. Being a data class with only val
 * properties, a change is made with copy, which keeps every other field as it was.
 */
package player

import com.albelia.app.data.dto.YoutubeChannel
import com.albelia.app.data.dto.YoutubeVideo

/**
 * No init block or checks link fields, so selectedQuality need not match availableQualities and
 * currentPosition is not capped at duration.
 */
data class YoutubePlayerUiState(
    val isLoading: Boolean,
    val video: YoutubeVideo?,
    val channel: YoutubeChannel?,
    val related: List<com.albelia.app.data.dto.YoutubeRelatedVideo>,
    val isPlaying: Boolean,
    val isAudioOnly: Boolean,
    val isBuffering: Boolean,
    val isFullscreen: Boolean,
    val isLooping: Boolean,
    val autoplayEnabled: Boolean,
    val availableQualities: List<com.albelia.app.data.dto.YoutubeQualityOption>,
    val selectedQuality: String?,
    val showQualityMenu: Boolean,
    val showSleepTimerSheet: Boolean,
    val showSubtitlesSheet: Boolean,
    val showAudioSheet: Boolean,
    val subtitles: List<com.albelia.app.data.dto.YoutubeSubtitle>,
    val selectedSubtitleCode: String?,
    val selectedSubtitleUrl: String?,
    val subtitleCues: List<com.albelia.app.player.SubtitleCue>,
    val audioTracks: List<com.albelia.app.data.dto.YoutubeAudioTrack>,
    val selectedAudioTrackId: String?,
    val currentPosition: Long,
    val duration: Long,
    val bufferedPosition: Long,
    val error: String?,
    val comments: List<YoutubeCommentEntity>,
    val commentsCount: Long,
    val isLoadingComments: Boolean,
    val isLoadingMoreComments: Boolean,
    val hasMoreComments: Boolean,
    val commentsLoaded: Boolean,
    val likeCount: Long,
    val isLiked: Boolean,
    val isDisliked: Boolean,
    val downloadQualities: List<com.albelia.app.data.dto.YoutubeQualityOption>,
    val downloadAudioUrl: String?,
    val resizeMode: Int,
    // Configurações em sheet único
    val playbackSpeed: Float,
    val showSettingsSheet: Boolean,
    val hasRenderedFirstFrame: Boolean,
)
