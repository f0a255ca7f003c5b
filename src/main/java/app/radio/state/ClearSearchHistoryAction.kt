/*
 * Clears the view model's stored search history under the "radio" key.
 */
package app.radio.state

import com.albelia.app.presentation.radio.RadioViewModel

class ClearSearchHistoryAction(private val viewModel: RadioViewModel) {
    suspend operator fun invoke() {
        viewModel.localSearchHistory.clear("radio")
    }
}
