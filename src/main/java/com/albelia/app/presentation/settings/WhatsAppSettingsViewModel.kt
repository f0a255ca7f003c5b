/*
 * Backs the WhatsApp status settings. Three stored preferences are merged into uiState, and events
 * either write preferences or hand a granted URI to storageAccessManager. The selected instance
 * and the storage grant are persisted, but they are not read back into uiState here.
 * getStorageAccessIntent only builds the intent for a given instance.
 */
package com.albelia.app.presentation.settings

import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.WhatsAppInstance
import settings.AutoSaveToggled
import settings.InstanceSelected
import settings.ShareStatusesToggled
import app.notifications.StorageAccessGranted
import app.notifications.StorageAccessRequested
import app.notifications.WhatsAppSettingsEvent
import settings.WhatsAppUiState
import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@HiltViewModel
class WhatsAppSettingsViewModel @Inject constructor(
    private val preferencesRepository: PreferencesRepository,
    private val storageAccessManager: StorageAccessManager
) : ViewModel() {

    /**
     * The default save location also appears as the null fallback in loadSettings. The two must
     * match, or a missing stored value would show a different path than the initial state.
     */
    private val _uiState = MutableStateFlow(
        WhatsAppUiState(true, true, true, "Pictures/Sample Media/WhatsApp_Statuses", false, false)
    )
    val uiState: StateFlow<WhatsAppUiState> = _uiState.asStateFlow()

    init {
        loadSettings()
    }

    /**
     * Each call launches another collector in viewModelScope, and init makes the first call.
     */
    fun loadSettings() {
        viewModelScope.launch {
            // Each emission copies from _uiState.value as it is at that moment, so fields outside
            // these three preferences and isLoading keep their current values. isLoading becomes
            // false once all three flows have emitted.
            combine(
                preferencesRepository.getWhatsAppShareStatusesEnabledFlow(),
                preferencesRepository.getWhatsAppAutoSaveEnabledFlow(),
                preferencesRepository.getWhatsAppSaveLocationFlow()
            ) { shareEnabled, autoSave, saveLocation ->
                _uiState.value.copy(
                    shareStatusesEnabled = shareEnabled,
                    autoSaveEnabled = autoSave,
                    saveLocation = saveLocation ?: "Pictures/Sample Media/WhatsApp_Statuses",
                    isLoading = false
                )
            }.collect { state ->
                _uiState.value = state
            }
        }
    }

    /**
     * Builds the intent without storing anything. A grant is saved only when a
     * StorageAccessGranted event arrives with its URI.
     */
    fun getStorageAccessIntent(instance: WhatsAppInstance): Intent {
        Log.d("WhatsAppSettingsViewModel", "Getting storage access intent for $instance")
        return storageAccessManager.createStorageAccessIntent(instance)
    }

    fun onEvent(event: WhatsAppSettingsEvent) {
        when (event) {
            is ShareStatusesToggled -> {
                viewModelScope.launch {
                    preferencesRepository.setWhatsAppShareStatusesEnabled(event.enabled)
                }
            }
            is InstanceSelected -> {
                viewModelScope.launch {
                    // Only the instance's name is persisted, not the object itself.
                    preferencesRepository.setWhatsAppSelectedInstance(event.instance.name)
                }
            }
            is AutoSaveToggled -> {
                viewModelScope.launch {
                    preferencesRepository.setWhatsAppAutoSaveEnabled(event.enabled)
                }
            }
            is StorageAccessRequested -> {
                // This event is only logged; no state or preference changes.
                Log.d("WhatsAppSettingsViewModel", "Storage access requested for ${event.instance}")
            }
            is StorageAccessGranted -> {
                val instance = event.instance
                val uri = event.uri
                Log.d("WhatsAppSettingsViewModel", "Granting storage access for $instance with URI: $uri")
                // Any Exception from saveUri is logged and caught here. uiState is left as it was,
                // so the screen sees no failure.
                viewModelScope.launch {
                    try {
                        storageAccessManager.saveUri(event.instance, event.uri)
                    } catch (e: Exception) {
                        Log.e("WhatsAppSettingsViewModel", "Error granting storage access", e)
                    }
                }
            }
        }
    }
}
