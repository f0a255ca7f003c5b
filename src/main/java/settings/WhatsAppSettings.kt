/*
 * Declares the status-saver settings events, each carrying the toggled value or the chosen
 * instance. WhatsAppUiState is the snapshot the screen renders, and every one of its fields must
 * be given.
 */
package settings

import app.catalog.WhatsAppInstance
import app.notifications.WhatsAppSettingsEvent

data class ShareStatusesToggled(val enabled: Boolean) : WhatsAppSettingsEvent
data class InstanceSelected(val instance: WhatsAppInstance) : WhatsAppSettingsEvent
data class AutoSaveToggled(val enabled: Boolean) : WhatsAppSettingsEvent

/** The status-saver settings screen's state. */
data class WhatsAppUiState(
    val isLoading: Boolean,
    val shareStatusesEnabled: Boolean,
    val autoSaveEnabled: Boolean,
    val saveLocation: String,
    val hasWhatsAppAccess: Boolean,
    val hasBusinessAccess: Boolean,
)
