/*
 * Holds the radio screen's whole state as one immutable value. The action classes change it only
 * through copy inside _state.update, so each change produces a new instance.
 */
package app.radio.state

import app.catalog.Radio as RadioChannel
import com.albelia.app.data.dto.RadioCountryDto
import com.albelia.app.data.dto.RadioStationDto

/**
 * Every field has a default, so RadioUiState() is the empty starting state. apiStations grows page
 * by page, and currentPage and hasMore keep the last successful load when a request fails.
 * favouriteIds is the id set of favouriteStations, and both are written together.
 */
data class RadioUiState(
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isLoadingCountries: Boolean = false,
    val isSearching: Boolean = false,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val error: String? = null,
    val localRadios: List<RadioChannel> = emptyList(),
    val apiStations: List<RadioStationDto> = emptyList(),
    val countries: List<RadioCountryDto> = emptyList(),
    val selectedCountry: String = "",
    val currentPage: Int = 0,
    val hasMore: Boolean = false,
    val searchQuery: String = "",
    val searchHistory: List<String> = emptyList(),
    val searchResults: List<RadioStationDto> = emptyList(),
    val currentStation: RadioStationDto? = null,
    val loadingStationId: String? = null,
    val playerError: String? = null,
    val isRecording: Boolean = false,
    val savedRecordingPath: String? = null,
    val lastSavedRecordingPath: String? = null,
    val recordingStopsOnClose: Boolean = false,
    val dontShowRecordingWarning: Boolean = false,
    val saveDirectory: String? = null,
    val favouriteIds: Set<String> = emptySet(),
    val favouriteStations: List<RadioStationDto> = emptyList(),
    val isFullPlayerVisible: Boolean = false,
    val currentTitle: String? = null,
    val currentArtist: String? = null,
    val lastSavedRecordingName: String? = null
)
