/*
 * Declares the events the status screen raises and the immutable state it shows. Events that carry
 * nothing are data objects, and those that name an item, a tab or a granted storage location are
 * data classes. The state keeps the statuses of the two app instances in separate lists, and
 * currentStatuses returns the list that activeTab names; any tab other than WHATSAPP yields
 * businessStatuses.
 */
package status

import android.net.Uri
import app.catalog.StatusItem
import app.catalog.WhatsAppInstance

/** What the status screen asks [com.albelia.app.presentation.whatsapp.StatusViewModel] to do. */
sealed interface StatusEvent {
    data object ScanStatuses : StatusEvent
    /**
     * Pairs the granted Uri with the instance it was granted for, since the state keeps a separate
     * access flag for each instance.
     */
    data class StorageAccessGranted(val instance: WhatsAppInstance, val uri: Uri) : StatusEvent
    data class SelectItem(val itemId: String) : StatusEvent
    /** An empty id closes the preview. */
    data class PreviewItem(val itemId: String) : StatusEvent
    data object SelectAll : StatusEvent
    data object DeselectAll : StatusEvent
    data object DownloadSelected : StatusEvent
    data object DeleteSelected : StatusEvent
    data object ConfirmDelete : StatusEvent
    data object CancelDelete : StatusEvent
    data class SwitchTab(val tab: WhatsAppInstance) : StatusEvent
    data object Refresh : StatusEvent
    data object ClearError : StatusEvent
}

/** The status screen's state: both apps' statuses, the active tab, selection and progress. */
data class StatusUiState(
    val activeTab: WhatsAppInstance = WhatsAppInstance.WHATSAPP,
    val whatsAppStatuses: List<StatusItem> = emptyList(),
    val businessStatuses: List<StatusItem> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    val isSelectionMode: Boolean = false,
    val previewItem: StatusItem? = null,
    val isLoading: Boolean = false,
    val isScanning: Boolean = false,
    val isDownloading: Boolean = false,
    val isDeleting: Boolean = false,
    val isConfirmingDelete: Boolean = false,
    val errorMessage: String? = null,
    val lastScanTime: Long = 0L,
    val hasStorageAccess: Boolean = false,
    val hasWhatsAppAccess: Boolean = false,
    val hasBusinessAccess: Boolean = false,
    val isWhatsAppInstalled: Boolean = false,
    val isBusinessInstalled: Boolean = false,
) {
    /** The active tab's statuses. */
    val currentStatuses: List<StatusItem>
        get() = if (activeTab == WhatsAppInstance.WHATSAPP) whatsAppStatuses else businessStatuses
}
