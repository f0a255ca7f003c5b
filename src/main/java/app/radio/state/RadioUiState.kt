package app.radio.state

import com.albelia.app.data.dto.RadioStationDto

/**
 * Single immutable snapshot of the radio screen; actions replace it through copy inside update, so
 * concurrent writers never lose each other's fields. isLoading covers the first page of country
 * stations and isLoadingMore later pages.
 */
data class RadioUiState(
    val isLoading: Boolean,
    val isLoadingMore: Boolean,
    val isLoadingCountries: Boolean,
    val isSearching: Boolean,
    val isPlaying: Boolean,
    val isBuffering: Boolean,
    val error: String?,
    val localRadios: List<RadioChannel>,
    val apiStations: List<RadioStationDto>,
    val countries: List<RadioCountryDto>,
    val selectedCountry: String,
    val currentPage: Int,
    val hasMore: Boolean,
    val searchQuery: String,
    val searchHistory: List<String>,
    val searchResults: List<RadioStationDto>,
    val currentStation: RadioStationDto?,
    val loadingStationId: String?,
    val playerError: String?,
    val isRecording: Boolean,
    val savedRecordingPath: String?,
    val lastSavedRecordingPath: String?,
    val recordingStopsOnClose: Boolean,
    val dontShowRecordingWarning: Boolean,
    val saveDirectory: String?,
    val favouriteIds: Set<String>,
    val favouriteStations: List<RadioStationDto>,
    val isFullPlayerVisible: Boolean
)
