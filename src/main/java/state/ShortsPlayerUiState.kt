package state

import com.albelia.app.data.dto.CoinPlanDto
import com.albelia.app.data.dto.SeriesDetailData
import com.albelia.app.data.dto.SeriesEpisode
import com.albelia.app.data.dto.SeriesSeason

/**
 * The short-drama player's state: the drama and its episodes, the episode shown, coin gating
 * (episodes up to [unlockedUpTo] free, others unlocked one by one), the sheets and dialogs, and
 * coin purchases. Until the coin wallet answers, only the first episode counts as free.
 */
data class ShortsPlayerUiState(
    val subjectId: String,
    val seriesDetail: SeriesDetailData? = null,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val episodes: List<SeriesEpisode> = emptyList(),
    val currentEpisode: SeriesEpisode? = null,
    val canSavePosition: Boolean = false,
    val unlockedEpisodes: Set<Int> = emptySet(),
    val freeEpisodeLimit: Int = 1,
    val unlockedUpTo: Int = 1,
    val autoUnlock: Boolean = false,
    val pendingUnlockEpisode: Int? = null,
    val episodeSheetVisible: Boolean = false,
    val insufficientCoinsSheetVisible: Boolean = false,
    val unlockDialogVisible: Boolean = false,
    val forcePlay: Boolean = false,
    val resumePositionMs: Long = 0L,
    val resolution: Int = 0,
    val isEpisodeLoading: Boolean = false,
    val episodeLoadFailed: Boolean = false,
    val seasons: List<SeriesSeason> = emptyList(),
    val selectedSeason: Int = 1,
    val downloadSheetVisible: Boolean = false,
    val coinPlansSheetVisible: Boolean = false,
    val coinPlans: List<CoinPlanDto> = emptyList(),
    val coinPaymentMessage: String? = null,
    val coinPaymentCompleted: Boolean = false,
    val purchasing: Boolean = false,
    val unlocking: Boolean = false,
) {
    /** The episodes reached so far: the number of the episode shown. */
    val watchedEpisodes: Int get() = currentEpisode?.ep ?: 0
}
