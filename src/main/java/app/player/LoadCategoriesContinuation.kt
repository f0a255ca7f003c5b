package app.player

import com.albelia.app.presentation.player.ModernPlayerViewModel
import kotlinx.coroutines.flow.update

/** Body of the coroutine launched by [ModernPlayerViewModel.loadCategories]: fetches the category browser data. */
internal suspend fun ModernPlayerViewModel.fetchCategories(): Unit {
    // Any failure, thrown or unsuccessful, leaves categories as they were, empty by default. The
    // browser simply has nothing to list; playback is unaffected.
    try {
        val browserResponse = apiService.getCategoryBrowser()
            if (browserResponse.isSuccessful && browserResponse.body()?.success == true) {
                val data = browserResponse.body()?.data
                if (data != null) {
                    _state.update { it.copy(
                        categories = data.categories
                    )}
                }
            }
    } catch (e: Exception) {
        // Non-critical, continue without categories
    }
}
