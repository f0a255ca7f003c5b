/*
 * Mirrors the repository's favourites flow into state and suspends while the flow keeps emitting.
 */
package app.radio.state

import com.albelia.app.presentation.radio.RadioViewModel
import kotlinx.coroutines.flow.update

class ObserveFavouritesAction(private val viewModel: RadioViewModel) {
    suspend operator fun invoke() {
        viewModel.radioRepository.getFavourites().collect { list ->
            val ids = list.map { it.id }.toSet()
            viewModel._state.update { it.copy(favouriteIds = ids, favouriteStations = list) }
        }
    }
}
