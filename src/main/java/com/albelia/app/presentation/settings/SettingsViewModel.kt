/*
 * Drives the general settings screen. Seven player preferences and the passcode flag are each
 * collected in their own coroutine and copied into one SettingsUiState. Events write the matching
 * preference back. A write does not change the state itself; the stored flow re-emits and its
 * collector updates the field. Clearing the passcode is the one case that also sets hasPasscode
 * directly, on success. The class also exposes the WhatsApp support config and its loading flag
 * straight from their repository, and sends the app's share text as a one-shot event.
 */
package com.albelia.app.presentation.settings

import app.notifications.AutoMiniPlayerOnCloseChanged
import app.notifications.BackgroundPlayChanged
import app.notifications.CategoryGridColumnsChanged
import app.notifications.ClearPasscodeRequested
import app.notifications.DefaultQualityChanged
import app.notifications.MaxConcurrentDownloadsChanged
import app.notifications.RecordingStopsOnCloseChanged
import app.notifications.SetPlayerOrientation
import settings.SettingsEvent
import app.notifications.SettingsUiState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.albelia.app.core.datastore.PlayerOrientation
import com.albelia.app.core.datastore.PlayerPreferences
import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.data.repository.ShareConfigRepository
import com.albelia.app.data.repository.WhatsappSupportRepository
import com.albelia.app.domain.repository.AuthRepository
import com.albelia.app.domain.repository.SettingsRepository
import com.albelia.app.service.FcmTopicManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository,
    private val sessionManager: SessionManager,
    private val playerPreferences: PlayerPreferences,
    private val fcmTopicManager: FcmTopicManager,
    private val shareConfigRepository: ShareConfigRepository,
    private val whatsappSupportRepository: WhatsappSupportRepository
) : ViewModel() {

    /**
     * Passed through from the repository unchanged. The load started in init is what fills these.
     */
    val whatsappSupportConfig = whatsappSupportRepository.whatsappSupportConfig
    val isWhatsappLoading: StateFlow<Boolean> = whatsappSupportRepository.isLoading()

    /**
     * The fields are listed by position. Each field covered by a collector in loadPasscodeStatus
     * or loadPlayerPreferences is overwritten when its flow first emits. Any other field keeps
     * this default.
     */
    private val _state = MutableStateFlow(
        SettingsUiState(
            false, false, null, null, null, null, null, false, false, false, null,
            PlayerOrientation.PORTRAIT, false, 2, false, 5, 360, true
        )
    )
    val state: StateFlow<SettingsUiState> = _state.asStateFlow()

    /**
     * The app's share text. No replay, so a share request emitted while nothing is collecting is
     * lost rather than delivered later.
     */
    private val _shareAppEvent = MutableSharedFlow<String>()
    val shareAppEvent = _shareAppEvent.asSharedFlow()

    /**
     * Each of these calls only launches coroutines and returns at once, so their order does not
     * decide which value lands in state first.
     */
    init {
        loadPasscodeStatus()
        loadPlayerPreferences()
        viewModelScope.launch {
            whatsappSupportRepository.loadWhatsappSupportConfig()
        }
    }

    /**
     * The collector runs until the flow completes or viewModelScope is cancelled. Every emission
     * overwrites hasPasscode, including the value clearPasscode sets.
     */
    private fun loadPasscodeStatus() {
        viewModelScope.launch {
            sessionManager.hasPasscode.collect { hasPasscode ->
                _state.update { it.copy(hasPasscode = hasPasscode) }
            }
        }
    }

    /**
     * There is one launch per preference because collect suspends until its flow ends. Seven
     * collects in sequence inside a single launch would leave every flow after the first unread.
     * Each update copies only its own field, so the collectors never overwrite one another's
     * values.
     */
    private fun loadPlayerPreferences() {
        viewModelScope.launch {
            playerPreferences.autoMiniPlayerOnClose.collect { enabled ->
                _state.update { it.copy(autoMiniPlayerOnClose = enabled) }
            }
        }
        viewModelScope.launch {
            playerPreferences.backgroundPlayEnabled.collect { enabled ->
                _state.update { it.copy(backgroundPlayEnabled = enabled) }
            }
        }
        viewModelScope.launch {
            playerPreferences.recordingStopsOnClose.collect { enabled ->
                _state.update { it.copy(recordingStopsOnClose = enabled) }
            }
        }
        viewModelScope.launch {
            playerPreferences.categoryGridColumns.collect { columns ->
                _state.update { it.copy(categoryGridColumns = columns) }
            }
        }
        viewModelScope.launch {
            playerPreferences.defaultQuality.collect { quality ->
                _state.update { it.copy(defaultQuality = quality) }
            }
        }
        viewModelScope.launch {
            playerPreferences.maxConcurrentDownloads.collect { max ->
                _state.update { it.copy(maxConcurrentDownloads = max) }
            }
        }
        viewModelScope.launch {
            playerPreferences.playerOrientation.collect { orientation ->
                _state.update { it.copy(playerOrientation = orientation) }
            }
        }
    }

    /**
     * These setters only persist. The matching field in _state changes once the collector in
     * loadPlayerPreferences sees the stored value.
     */
    private fun setPlayerOrientation(orientation: PlayerOrientation) {
        viewModelScope.launch {
            playerPreferences.savePlayerOrientation(orientation)
        }
    }

    private fun setRecordingStopsOnClose(enabled: Boolean) {
        viewModelScope.launch {
            playerPreferences.saveRecordingStopsOnClose(enabled)
        }
    }

    private fun setCategoryGridColumns(columns: Int) {
        viewModelScope.launch {
            playerPreferences.saveCategoryGridColumns(columns)
        }
    }

    private fun setBackgroundPlayEnabled(enabled: Boolean) {
        viewModelScope.launch {
            playerPreferences.saveBackgroundPlayEnabled(enabled)
        }
    }

    private fun setMaxConcurrentDownloads(max: Int) {
        viewModelScope.launch {
            playerPreferences.saveMaxConcurrentDownloads(max)
        }
    }

    private fun setDefaultQuality(quality: Int) {
        viewModelScope.launch {
            playerPreferences.saveDefaultQuality(quality)
        }
    }

    private fun setAutoMiniPlayerOnClose(enabled: Boolean) {
        viewModelScope.launch {
            playerPreferences.saveAutoMiniPlayerOnClose(enabled)
        }
    }

    /**
     * Only a Resource.Success result sets hasPasscode to false here. Any other result leaves state
     * unchanged, and nothing is reported to the screen.
     */
    private fun clearPasscode() {
        viewModelScope.launch {
            val result = authRepository.clearPasscode()
            if (result is com.albelia.app.core.util.Resource.Success) {
                _state.update { it.copy(hasPasscode = false) }
            }
        }
    }

    /**
     * Each event maps to exactly one handler and passes its payload through without checks. For
     * example, a columns or max value is saved as given, with no range enforced here.
     */
    fun onEvent(event: SettingsEvent) {
        when (event) {
            is ClearPasscodeRequested -> clearPasscode()
            is SetPlayerOrientation -> setPlayerOrientation(event.orientation)
            is RecordingStopsOnCloseChanged -> setRecordingStopsOnClose(event.enabled)
            is CategoryGridColumnsChanged -> setCategoryGridColumns(event.columns)
            is BackgroundPlayChanged -> setBackgroundPlayEnabled(event.enabled)
            is MaxConcurrentDownloadsChanged -> setMaxConcurrentDownloads(event.max)
            is DefaultQualityChanged -> setDefaultQuality(event.quality)
            is AutoMiniPlayerOnCloseChanged -> setAutoMiniPlayerOnClose(event.enabled)
        }
    }

    /**
     * The share config is fetched on each call rather than cached in this class. emit suspends
     * until current collectors have taken the text.
     */
    fun triggerShareApp() {
        viewModelScope.launch {
            _shareAppEvent.emit(shareConfigRepository.get().appShareText)
        }
    }

}
