package app.catalog

import android.net.Uri

/**
 * thumbnailUri is the only optional field; every other value is required.
 */
data class StatusItem(
    val id: String,
    val uri: Uri,
    val name: String,
    val size: Long,
    val type: ItemType,
    val lastModified: Long,
    val thumbnailUri: Uri?
)
