package app.notifications

import android.net.Uri
import app.catalog.WhatsAppInstance

/** What the status-saver settings screen asks [com.albelia.app.presentation.settings.WhatsAppSettingsViewModel] to do. */
interface WhatsAppSettingsEvent

data class StorageAccessRequested(val instance: WhatsAppInstance) : WhatsAppSettingsEvent
data class StorageAccessGranted(val instance: WhatsAppInstance, val uri: Uri) : WhatsAppSettingsEvent
