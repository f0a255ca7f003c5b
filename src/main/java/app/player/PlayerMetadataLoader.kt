package app.player

import com.albelia.app.presentation.player.ModernPlayerViewModel
import kotlinx.coroutines.flow.update

/** Body of the coroutine launched by [ModernPlayerViewModel.loadMedia]: fetches the player metadata. */
internal suspend fun ModernPlayerViewModel.fetchPlayerMetadata(mediaId: Int): Unit {
    // Set before the request, so a repeated load shows loading again until this call clears it.
    _state.update { it.copy(isLoading = true) }

        try {
            // Load player metadata
            val response = apiService.getPlayerMetadata(mediaId)
            if (response.isSuccessful && response.body()?.success == true) {
                // The body's assertion holds because success was checked on this same body just
                // above; a success without data fails here and ends in the error state below.
                val metadata = response.body()!!.data!!
                _state.update { it.copy(
                    metadata = metadata,
                    currentQuality = metadata.qualities.find { q -> q.isDefault },
                    currentAudioTrack = metadata.audioTracks.find { t -> t.isDefault },
                    currentSubtitle = null, // Off by default
                    isLoading = false,
                    error = null,
                )}

                // Load categories for channel browser
                loadCategories()
            } else {
                // An unsuccessful response and a thrown exception end in the same state: loading
                // cleared and a generic error shown.
                _state.update { it.copy(isLoading = false, error = "Something went wrong") }
            }
        } catch (e: Exception) {
            _state.update { it.copy(isLoading = false, error = "Something went wrong") }
        }
}
