package app.catalog

import android.net.Uri
import catalog.MediaType

/**
 * thumbnailUri is the only optional field; instance is the app whose folder holds the file (the
 * scan of that app's folder sets it); every other value is required.
 */
data class StatusItem(
    val id: String,
    val uri: Uri,
    val name: String,
    val size: Long,
    val type: MediaType,
    val lastModified: Long,
    val thumbnailUri: Uri?,
    val instance: WhatsAppInstance = WhatsAppInstance.WHATSAPP
) {
    /** The name the screens show. */
    val label: String get() = name

    /** The name a saved copy gets. */
    val fileName: String get() = name
}
