/*
 * Loads three separate account figures through the repository: usage, credit balance and a
 * recommended plan. It exposes them as one immutable UI state in a StateFlow. Creation starts the
 * first refresh. Each refresh marks loading, runs the three calls one after another in a single
 * coroutine, then merges them in one state update, so a collector never sees part of a result.
 */
package com.albelia.app.presentation.ai

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.network.ApiResponse
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AiCreditBalanceDto
import com.albelia.app.data.dto.AiUsageData
import com.albelia.app.data.dto.PricingPlanDto
import com.albelia.app.domain.repository.AiChatRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

data class AiUsageUiState(
    val usage: AiUsageData? = null,
    val credits: AiCreditBalanceDto? = null,
    val recommendedPlan: PricingPlanDto? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
)

/** Usage, credit balance and the recommended plan, loaded together on creation and on refresh. */
@HiltViewModel
class AiUsageViewModel @Inject constructor(
    private val repository: AiChatRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(AiUsageUiState())
    val state: StateFlow<AiUsageUiState> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() {
        // Loading is raised and the old error cleared right away, before the coroutine starts, so
        // a collector sees isLoading true even if the calls return at once.
        _state.update { it.copy(isLoading = true, error = null) }
        // Earlier refreshes are not cancelled, so when calls overlap, the last coroutine to finish
        // decides the state.
        viewModelScope.launch {
            val u = repository.getUsage()
            val c = repository.getCredits()
            val p = repository.getRecommendedPlan()
            // A failed or empty call keeps the previously loaded value, so one failing endpoint
            // does not blank the others. Only the first error in the order usage, credits, plan is
            // shown: if credits and plan both fail, the credits message is used.
            _state.update { state ->
                state.copy(
                    isLoading = false,
                    usage = u.dataOrNull() ?: state.usage,
                    credits = c.dataOrNull() ?: state.credits,
                    recommendedPlan = p.dataOrNull() ?: state.recommendedPlan,
                    error = listOf(u, c, p).filterIsInstance<ApiResult.Error>().firstOrNull()?.message,
                )
            }
        }
    }
}

/**
 * Gives the payload only for Success. Error, any other result kind and a Success whose body
 * carries null data all give null, which the merge in refresh treats as "keep the old value".
 */
private fun <T> ApiResult<ApiResponse<T>>.dataOrNull(): T? = if (this is ApiResult.Success) data.data else null
