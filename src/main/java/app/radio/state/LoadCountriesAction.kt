/*
 * Loads the country list into the shared view-model state and raises isLoadingCountries while the
 * request runs.
 */
package app.radio.state

import com.albelia.app.presentation.radio.RadioViewModel
import kotlinx.coroutines.flow.update

class LoadCountriesAction(private val viewModel: RadioViewModel) {
    suspend operator fun invoke() {
        viewModel._state.update { it.copy(isLoadingCountries = true) }
        viewModel.radioRepository.getCountries()
            .onSuccess { countries ->
                viewModel._state.update { it.copy(isLoadingCountries = false, countries = countries) }
            }
            .onFailure {
                // Failure only clears the flag, so any previously loaded countries stay visible.
                viewModel._state.update { it.copy(isLoadingCountries = false) }
            }
    }
}
