/*
 * Caches a fetched thumbnail and shows it in the download's notification layout; a null bitmap
 * only sets a stock gallery icon in the layout, without reposting.
 */
package com.albelia.app.service

import android.graphics.Bitmap
import android.widget.RemoteViews
import com.albelia.app.R

 internal fun DownloadWorker.applyNotificationThumbnail(bitmap: Bitmap?, thumbnailUrl: String, customLayout: RemoteViews, downloadId: String) {
        if (bitmap != null) {
        DownloadWorker.thumbnailCache.put(thumbnailUrl, bitmap)
         customLayout.setImageViewBitmap(R.id.notification_thumbnail, bitmap)
         // Notification id is the download id's hashCode plus 9000, e.g. 42 becomes 9042.
         notificationManager.notify(downloadId.hashCode() + 9000, createUpdatedNotification(customLayout))
    } else {
         customLayout.setImageViewResource(R.id.notification_thumbnail, android.R.drawable.ic_menu_gallery)
    }
}
