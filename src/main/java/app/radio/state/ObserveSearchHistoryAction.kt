/*
 * Collects the "radio" search history flow and copies each emitted list into state, suspending
 * while collecting.
 */
package app.radio.state

import com.albelia.app.presentation.radio.RadioViewModel
import kotlinx.coroutines.flow.update

class ObserveSearchHistoryAction(private val viewModel: RadioViewModel) {
    suspend operator fun invoke() {
        viewModel.localSearchHistory.historyFlow("radio").collect { history ->
            viewModel._state.update { it.copy(searchHistory = history) }
        }
    }
}
