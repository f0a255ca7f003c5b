/*
 * Backs a notification settings screen by combining six boolean preferences into one UI state, and
 * writes each toggle event back to the matching preference. A toggle never edits _state directly.
 * The change reaches the screen only when the preference flow re-emits and combine rebuilds the
 * state. A second coroutine watches that state and passes each non-loading value it sees to
 * fcmTopicManager, so topic subscriptions follow the stored preferences. isLoading turns false
 * only after all six preference flows have emitted at least once.
 */
package com.albelia.app.presentation.settings

import app.notifications.FirstHalfToggled
import app.notifications.FullTimeToggled
import app.notifications.GoalsUpdatesToggled
import app.notifications.NotificationManagerEvent
import app.notifications.NotificationUiState
import app.notifications.SecondHalfToggled
import app.notifications.YoutubeNewUploadsToggled
import app.notifications.YoutubeTrendingToggled
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.NotificationPreferences
import com.albelia.app.service.FcmTopicManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class NotificationManagerViewModel @Inject constructor(
    val notificationPreferences: NotificationPreferences,
    val fcmTopicManager: FcmTopicManager
) : ViewModel() {

    /**
     * This state holds before any preference is read. The combine in init replaces all six flags
     * and sets isLoading to false on its first emission.
     */
    private val _state = MutableStateFlow(NotificationUiState(true, false, false, false, false, false, false))
    val state: StateFlow<NotificationUiState> = _state.asStateFlow()

    init {
        // With six flows, combine hands the transform an array in argument order, so values[3]
        // means goalsUpdatesEnabled only while the arguments keep this order. It emits nothing
        // until every flow has produced a value, then recomputes whenever any of them changes.
        combine(
            notificationPreferences.firstHalfEnabled,
            notificationPreferences.secondHalfEnabled,
            notificationPreferences.fullTimeEnabled,
            notificationPreferences.goalsUpdatesEnabled,
            notificationPreferences.youtubeTrendingEnabled,
            notificationPreferences.youtubeNewUploadsEnabled
        ) { values ->
            _state.update {
                it.copy(
                    isLoading = false,
                    firstHalfEnabled = values[0],
                    secondHalfEnabled = values[1],
                    fullTimeEnabled = values[2],
                    goalsUpdatesEnabled = values[3],
                    youtubeTrendingEnabled = values[4],
                    youtubeNewUploadsEnabled = values[5]
                )
            }
        }.launchIn(viewModelScope)
        // The loading state is skipped, so no subscriptions change before real preferences arrive.
        // StateFlow is conflated, so several quick toggles may reach updateSubscriptions as a
        // single latest state.
        viewModelScope.launch {
            // Keeps the FCM topic subscriptions in line with the loaded preferences
            _state.collect { current ->
                if (!current.isLoading) {
                    fcmTopicManager.updateSubscriptions(current)
                }
            }
        }
    }

    /**
     * Each toggle only persists the value. The UI state and the topic subscriptions follow later
     * through the flows collected in init.
     */
    private fun toggleFirstHalf(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveFirstHalfEnabled(enabled)
        }
    }

    private fun toggleSecondHalf(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveSecondHalfEnabled(enabled)
        }
    }

    private fun toggleFullTime(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveFullTimeEnabled(enabled)
        }
    }

    private fun toggleGoalsUpdates(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveGoalsUpdatesEnabled(enabled)
        }
    }

    private fun toggleYoutubeTrending(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveYoutubeTrendingEnabled(enabled)
        }
    }

    private fun toggleYoutubeNewUploads(enabled: Boolean) {
        viewModelScope.launch {
            notificationPreferences.saveYoutubeNewUploadsEnabled(enabled)
        }
    }

    /**
     * Each branch forwards event.enabled unchanged to its own save. Nothing here reads or changes
     * _state.
     */
    fun onEvent(event: NotificationManagerEvent) {
        when (event) {
            is FirstHalfToggled -> toggleFirstHalf(event.enabled)
            is SecondHalfToggled -> toggleSecondHalf(event.enabled)
            is FullTimeToggled -> toggleFullTime(event.enabled)
            is GoalsUpdatesToggled -> toggleGoalsUpdates(event.enabled)
            is YoutubeTrendingToggled -> toggleYoutubeTrending(event.enabled)
            is YoutubeNewUploadsToggled -> toggleYoutubeNewUploads(event.enabled)
        }
    }
}
