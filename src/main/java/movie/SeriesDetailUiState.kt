package movie

import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.SeriesDetailData
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.data.dto.SeriesSeason

/** The series detail screen's state: detail, seasons, episodes at a resolution, the chosen episode, retries. */
data class SeriesDetailUiState(
    val subjectId: String = "",
    val detail: SeriesDetailData? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val related: List<MovieSubject>? = null,
    val seasons: List<SeriesSeason> = emptyList(),
    val season: Int = 0,
    val episodes: List<SeriesEpisode> = emptyList(),
    val isLoadingEpisodes: Boolean = false,
    val episodesFailed: Boolean = false,
    val selectedEpisode: SeriesEpisode? = null,
    val resolution: Int = 0,
    val availableResolutions: List<Int> = emptyList(),
    val forcePlay: Boolean = false,
    val resumePositionMs: Long = 0,
    val isInWatchlist: Boolean = false,
    val loadGeneration: Int = 0,
    val retryCount: Int = 0,
    val episodeRetryCount: Int = 0,
)
