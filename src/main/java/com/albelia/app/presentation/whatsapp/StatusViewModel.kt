/*
 * Drives the status screen for the two WhatsAppInstance tabs, with one list per instance in a
 * single StatusUiState flow. Init restores the saved tab, then starts an access and install check
 * and a cache load as two independent coroutines. UI events arrive through onEvent and go to
 * handlers that change the state with update. Scans run both instances in parallel and fall back
 * to the cache on failure. Deletion takes two steps: DeleteSelected only asks for confirmation,
 * and ConfirmDelete deletes with the stored SAF URI. Selection is a set of ids checked against
 * both lists.
 */
package com.albelia.app.presentation.whatsapp

import status.StatusEvent
import status.StatusUiState
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.catalog.WhatsAppInstance
import com.albelia.app.data.whatsapp.StorageAccessManager
import com.albelia.app.domain.repository.PreferencesRepository
import com.albelia.app.domain.usecase.DeleteStatusUseCase
import com.albelia.app.domain.usecase.DownloadStatusUseCase
import com.albelia.app.domain.usecase.ScanStatusesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class StatusViewModel @Inject constructor(
    private val scanStatusesUseCase: ScanStatusesUseCase,
    private val downloadStatusUseCase: DownloadStatusUseCase,
    private val deleteStatusUseCase: DeleteStatusUseCase,
    private val storageAccessManager: StorageAccessManager,
    private val preferencesRepository: PreferencesRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Preview and select-all read state.currentStatuses, while download and delete combine
     * whatsAppStatuses and businessStatuses themselves.
     */
    private val _uiState = MutableStateFlow(StatusUiState())
    val uiState: StateFlow<StatusUiState> = _uiState.asStateFlow()

    init {
        Log.d("StatusViewModel", "StatusViewModel initialized")
        
        // Restore saved tab state
        savedStateHandle.get<String>("current_tab")?.let { savedTab ->
            Log.d("StatusViewModel", "Restoring saved tab: $savedTab")
            _uiState.update { 
                it.copy(activeTab = WhatsAppInstance.valueOf(savedTab))
            }
        }

        // The two launches run independently, so the access flags and the cached lists can arrive
        // in either order, and no scan starts from init.
        viewModelScope.launch {
            // Check storage access and which apps are installed
            checkStorageAccess()
        }

        viewModelScope.launch {
            // Load cached data first for immediate UI display
            try {
                // Cached lists fill the UI before any scan; isLoading stays true only when both
                // caches are empty.
                loadCachedData()
            } catch (e: Exception) {
                Log.e("StatusViewModel", "Error during initialization", e)
            }
        }
    }

    /**
     * The when covers every StatusEvent handled here; each branch either updates state
     * synchronously or launches its own coroutine.
     */
    fun onEvent(event: StatusEvent) {
        when (event) {
            StatusEvent.ScanStatuses -> scanStatuses()
            is StatusEvent.StorageAccessGranted -> handleStorageAccessGranted(event.instance, event.uri)
            is StatusEvent.SelectItem -> handleSelectItem(event.itemId)
            is StatusEvent.PreviewItem -> handlePreviewItem(event.itemId)
            StatusEvent.SelectAll -> handleSelectAll()
            StatusEvent.DeselectAll -> handleDeselectAll()
            StatusEvent.DownloadSelected -> handleDownloadSelected()
            StatusEvent.DeleteSelected -> handleDeleteSelected()
            StatusEvent.ConfirmDelete -> handleConfirmDelete()
            StatusEvent.CancelDelete -> handleCancelDelete()
            is StatusEvent.SwitchTab -> handleSwitchTab(event.tab)
            StatusEvent.Refresh -> handleRefresh()
            StatusEvent.ClearError -> handleClearError()
        }
    }

    private fun handleRequestStorageAccess(instance: WhatsAppInstance) {
    }

    /**
     * The URI is saved first so checkStorageAccess sees it, then a scan starts; scanStatuses
     * launches separately, so scan errors are reported in errorMessage by the scan path, not by
     * this catch.
     */
    private fun handleStorageAccessGranted(instance: WhatsAppInstance, uri: Uri) {
        viewModelScope.launch {
            try {
                storageAccessManager.saveGrantedAccess(instance, uri)
                checkStorageAccess()
                scanStatuses()
            } catch (e: Exception) {
                _uiState.update { it.copy(errorMessage = "Failed to save access: ${e.message}") }
            }
        }
    }

    /**
     * Toggles membership, e.g. {a} with a gives {} and turns selection mode off, while {a} with b
     * gives {a, b}.
     */
    private fun handleSelectItem(itemId: String) {
        _uiState.update { state ->
            val newSelectedIds = if (state.selectedIds.contains(itemId)) {
                state.selectedIds - itemId
            } else {
                state.selectedIds + itemId
            }
            state.copy(selectedIds = newSelectedIds, isSelectionMode = newSelectedIds.isNotEmpty())
        }
    }

    /**
     * An empty id, or an id not found in currentStatuses, leaves previewItem null.
     */
    private fun handlePreviewItem(itemId: String) {
        Log.d("StatusViewModel", "handlePreviewItem called with itemId: $itemId")
        _uiState.update { state ->
            // An empty id clears the preview
            val foundItem = if (itemId.isEmpty()) {
                Log.d("StatusViewModel", "Clearing preview item")
                null
            } else {
                val item = state.currentStatuses.find { it.id == itemId }
                Log.d("StatusViewModel", "Looking for item with id: $itemId, found: ${item?.label ?: "null"}")
                item
            }
            state.copy(
                previewItem = foundItem
            )
        }
    }

    /**
     * Replaces any earlier selection with every id in the current tab; an empty tab gives an empty
     * set and leaves selection mode off.
     */
    private fun handleSelectAll() {
        _uiState.update { state ->
            val currentItems = state.currentStatuses
            val allSelected = currentItems.map { it.id }.toSet()
            
            state.copy(selectedIds = allSelected, isSelectionMode = allSelected.isNotEmpty())
        }
    }

    private fun handleDeselectAll() {
        _uiState.update { it.copy(selectedIds = emptySet(), isSelectionMode = false) }
    }

    /**
     * Selected ids are matched against both lists, so items picked in either tab are downloaded
     * together; the download counter goes up once per successful batch, not once per item.
     */
    private fun handleDownloadSelected() {
        viewModelScope.launch {
            _uiState.update { it.copy(isDownloading = true) }
            
            // Get selected items from both WhatsApp and Business statuses
            val allItems = _uiState.value.whatsAppStatuses + _uiState.value.businessStatuses
            // The selection is read after the isDownloading update, from the same state snapshot
            // used for the item lists.
            val selectedItems = allItems.filter { it.id in _uiState.value.selectedIds }
            
            try {
                val result = downloadStatusUseCase.downloadMultiple(selectedItems)
                if (result.isSuccess) {
                    // Count the download
                    preferencesRepository.incrementDownloadsCount()
                    
                    // Update UI state after successful download
                    _uiState.update { it.copy(isDownloading = false, selectedIds = emptySet()) }
                } else {
                    _uiState.update { it.copy(isDownloading = false, errorMessage = "Download failed: ${result.failureReason}") }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isDownloading = false, errorMessage = "Download failed: ${e.message}") }
            }
        }
    }

    /**
     * The confirmation flag is raised and nothing is deleted yet; ConfirmDelete performs the
     * deletion and CancelDelete lowers the flag.
     */
    private fun handleDeleteSelected() {
        _uiState.update { it.copy(isConfirmingDelete = true) }
    }

    private fun handleConfirmDelete() {
        viewModelScope.launch {
            // Confirmation is lowered in the same update that raises isDeleting, so the dialog
            // flag and the progress flag never both stay true.
            _uiState.update { it.copy(isDeleting = true, isConfirmingDelete = false) }

            // Only items of the active tab are deleted
            val allItems = _uiState.value.whatsAppStatuses + _uiState.value.businessStatuses
            val selectedIds = _uiState.value.selectedIds
            // Only the active tab counts, e.g. with a selected in WHATSAPP, b selected in BUSINESS
            // and WHATSAPP active, only a is passed on, though the later update clears the whole
            // selection.
            val selectedItems = allItems.filter { it.instance == _uiState.value.activeTab && it.id in selectedIds }

            // Retrieve the stored SAF access URI for the active tab
            val accessUri = storageAccessManager.getStoredAccessUri(_uiState.value.activeTab)

            // With no stored URI the coroutine clears isDeleting and returns, since
            // handleRequestStorageAccess does nothing.
            if (accessUri == null) {
                // Request storage access first
                handleRequestStorageAccess(_uiState.value.activeTab)
                _uiState.update { it.copy(isDeleting = false) }
                return@launch
            }

            try {
                // The access URI of the active tab goes with the items, matching the filter above.
                val result = deleteStatusUseCase.deleteMultiple(selectedItems, accessUri)
                // A missing count becomes 0 and a missing failure reason becomes an empty string,
                // which is treated as complete success.
                val successful = result.getOrNull() ?: 0
                val failed = result.failureReason ?: ""
                // Removal is all or nothing: with 3 selected, 2 deleted and a non-empty reason, no
                // item leaves the lists and the error reads "Deleted 2 statuses. " followed by the
                // reason.
                val deletedIds = if (failed.isEmpty()) selectedItems.map { s -> s.id }.toSet() else emptySet()

                _uiState.update {
                    // A reason containing "permission denied", in any case, sets hasWhatsAppAccess
                    // to false; hasStorageAccess and hasBusinessAccess keep their values.
                    it.copy(
                        isDeleting = false,
                        selectedIds = emptySet(),
                        whatsAppStatuses = it.whatsAppStatuses.filter { s -> s.id !in deletedIds },
                        businessStatuses = it.businessStatuses.filter { s -> s.id !in deletedIds },
                        errorMessage = if (failed.isEmpty()) it.errorMessage else "Deleted $successful statuses. $failed",
                        hasWhatsAppAccess = if (failed.contains("permission denied", ignoreCase = true)) false else it.hasWhatsAppAccess
                    )
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isDeleting = false, errorMessage = "Delete failed: ${e.message}") }
            }
        }
    }

    private fun handleCancelDelete() {
        _uiState.update { it.copy(isConfirmingDelete = false) }
    }

    /**
     * Selection and selection mode are cleared, and the tab name is saved for restore after
     * process recreation.
     */
    private fun handleSwitchTab(tab: WhatsAppInstance) {
        _uiState.update { it.copy(activeTab = tab, selectedIds = emptySet(), isSelectionMode = false) }
        savedStateHandle["current_tab"] = tab.name
        val hasLocal = when (tab) {
            WhatsAppInstance.WHATSAPP -> _uiState.value.whatsAppStatuses.isNotEmpty()
            WhatsAppInstance.BUSINESS -> _uiState.value.businessStatuses.isNotEmpty()
        }
        // A tab that already has items is shown as is, with no rescan.
        if (hasLocal) return
        val hasAccess = _uiState.value.hasStorageAccess
        // hasStorageAccess is true when either instance has access, so a tab can trigger a scan
        // even if only the other instance is accessible.
        if (hasAccess) scanStatuses()
    }

    /**
     * Refresh clears the selection and always rescans, even when the lists already have items.
     */
    private fun handleRefresh() {
        _uiState.update { it.copy(selectedIds = emptySet(), isSelectionMode = false) }
        scanStatuses()
    }

    private fun handleClearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    /**
     * scanStatuses simply delegates to scanStatusesWithCache.
     */
    fun scanStatuses() {
        scanStatusesWithCache()
    }

    fun scanStatusesWithCache() {
        Log.d("StatusViewModel", "Starting cached scan for both instances")
        
        viewModelScope.launch {
            // Any previous error is cleared and both progress flags are raised before the scans
            // start.
            _uiState.update { it.copy(isScanning = true, isLoading = true, errorMessage = null) }

            try {
                // Scan both instances simultaneously
                val whatsAppDeferred = viewModelScope.async {
                    scanStatusesUseCase.execute(WhatsAppInstance.WHATSAPP)
                }

                val businessDeferred = viewModelScope.async {
                    scanStatusesUseCase.execute(WhatsAppInstance.BUSINESS)
                }

                // If the WhatsApp result fails, the Business result is never awaited here and
                // neither list is updated by the success path.
                val whatsAppStatuses = whatsAppDeferred.await().getOrThrow()
                val businessStatuses = businessDeferred.await().getOrThrow()

                Log.d(
                    "StatusViewModel",
                    "Fresh scan completed: ${whatsAppStatuses.size} WhatsApp, " +
                        "${businessStatuses.size} Business"
                )

                // Update UI with fresh data
                _uiState.update { state ->
                    state.copy(
                        whatsAppStatuses = whatsAppStatuses,
                        businessStatuses = businessStatuses,
                        isScanning = false,
                        isLoading = false,
                        lastScanTime = System.currentTimeMillis()
                    )
                }

            } catch (e: Exception) {
                // The fallback reloads both cached lists, replacing what was shown, then sets the
                // error and clears both flags, overriding whatever isLoading loadCachedData set.
                Log.e("StatusViewModel", "Scan failed", e)
                // Fallback to cached data if scan fails
                loadCachedData()
                _uiState.update { state ->
                    state.copy(
                        errorMessage = "Scan failed: ${e.message}",
                        isScanning = false,
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * Reads both caches through the use case's statusRepository and replaces both lists; if
     * reading throws, the lists stay as they were and isLoading is set to true.
     */
    suspend fun loadCachedData() {
        Log.d("StatusViewModel", "Loading cached data for both instances")
        
        try {
            // Load cached data for both instances
            val whatsAppCached = scanStatusesUseCase.statusRepository.getCachedStatuses(WhatsAppInstance.WHATSAPP)
            val businessCached = scanStatusesUseCase.statusRepository.getCachedStatuses(WhatsAppInstance.BUSINESS)
            
            Log.d("StatusViewModel", "Loaded ${whatsAppCached.size} WhatsApp and ${businessCached.size} Business cached statuses")
            
            _uiState.update { state ->
                state.copy(
                    whatsAppStatuses = whatsAppCached,
                    businessStatuses = businessCached,
                    isLoading = whatsAppCached.isEmpty() && businessCached.isEmpty()
                )
            }
        } catch (e: Exception) {
            Log.e("StatusViewModel", "Failed to load cached data", e)
            _uiState.update { it.copy(isLoading = true) }
        }
    }

    /**
     * Access and install status are read separately for each instance; e.g. WhatsApp access true
     * and Business false gives hasStorageAccess true, hasWhatsAppAccess true, hasBusinessAccess
     * false.
     */
    suspend fun checkStorageAccess() {
        Log.d("StatusViewModel", "Checking storage access for both WhatsApp instances")
        
        val hasWAAccess = storageAccessManager.hasAccess(WhatsAppInstance.WHATSAPP)
        val hasBusinessAccess = storageAccessManager.hasAccess(WhatsAppInstance.BUSINESS)
        
        // Check if apps are installed
        val isWhatsAppInstalled = storageAccessManager.isInstalled(WhatsAppInstance.WHATSAPP)
        val isBusinessInstalled = storageAccessManager.isInstalled(WhatsAppInstance.BUSINESS)
        
        Log.d("StatusViewModel", "Access — WA:$hasWAAccess B:$hasBusinessAccess  Installed — WA:$isWhatsAppInstalled B:$isBusinessInstalled")
        
        _uiState.update { state ->
            state.copy(
                hasStorageAccess = hasWAAccess || hasBusinessAccess,
                hasWhatsAppAccess = hasWAAccess,
                hasBusinessAccess = hasBusinessAccess,
                isWhatsAppInstalled = isWhatsAppInstalled,
                isBusinessInstalled = isBusinessInstalled
            )
        }
    }
}
