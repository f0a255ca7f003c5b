/*
 * Fetches one page of a country's stations and merges it into the view-model state. Page 0
 * replaces the list, and later pages append to it.
 */
package app.radio.state

import com.albelia.app.data.repository.RadioRepositoryImpl
import com.albelia.app.presentation.radio.RadioViewModel
import kotlinx.coroutines.flow.update

class LoadCountryStationsAction(
    private val viewModel: RadioViewModel,
    private val countryCode: String,
    private val page: Int
) {
    suspend operator fun invoke() {
        // Page 0 shows the full loading indicator, and later pages show only the load-more one.
        viewModel._state.update { it.copy(isLoading = page == 0, isLoadingMore = page > 0) }

        viewModel.radioRepository.getCountryStations(countryCode = countryCode, page = page)
            .onSuccess { response ->
                viewModel._state.update {
                    // hasMore is true when the page has at least PAGE_SIZE items, so a short page
                    // ends paging.
                    it.copy(
                        isLoading = false,
                        isLoadingMore = false,
                        apiStations = if (page == 0) response else it.apiStations + response,
                        currentPage = page,
                        hasMore = response.size >= RadioRepositoryImpl.PAGE_SIZE
                    )
                }
            }
            .onFailure {
                viewModel._state.update { it.copy(isLoading = false, isLoadingMore = false) }
            }
    }
}
