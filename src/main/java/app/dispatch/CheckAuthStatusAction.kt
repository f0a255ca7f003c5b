/*
 * Asks the view model's repository for the music auth status and reports the authenticated flag
 * through onResult, logging either outcome.
 */
package app.dispatch

import android.util.Log
import com.albelia.app.presentation.music.MusicPlayerViewModel

class CheckAuthStatusAction(val viewModel: MusicPlayerViewModel, val onResult: (Boolean) -> Unit) {
    suspend operator fun invoke(){
        viewModel.repository.getMusicAuthStatus()
            .onSuccess { status ->
                Log.d("MusicVM", "Auth status: ${status.authenticated}")
                onResult(status.authenticated)
            }
            .onFailure { error ->
                Log.e("MusicVM", "Failed to check auth status", error)
                // A failed lookup is reported as not authenticated, so onResult is called on both
                // paths.
                onResult(false)
            }
    }
}
