package app.presentation.movie

import com.albelia.app.data.dto.MovieSubject
import com.albelia.app.data.dto.StaffInfoData

/** A staff member's info and filmography, loaded in ranges of titles. */
data class StaffDetailUiState(
    val staffId: String = "",
    val staffInfo: StaffInfoData? = null,
    val filmography: List<MovieSubject> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val error: String? = null,
)
