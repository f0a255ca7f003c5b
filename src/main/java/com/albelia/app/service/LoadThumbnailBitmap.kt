/*
 * Fetches a thumbnail over HTTP and scales it to a square notification icon, returning null on a
 * non-success response, a missing body or any exception.
 */
package com.albelia.app.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import okhttp3.Request

 internal suspend fun DownloadWorker.loadThumbnailBitmap(url: String): Bitmap? {
        return try {
         val request = Request.Builder().url(url).build()
         val response = okHttpClient.newCall(request).execute()
        if (response.isSuccessful) {
            response.body?.byteStream()?.let { stream ->
                val original = BitmapFactory.decodeStream(stream)
                         // Thumbnail is scaled to 36dp square
                         val size = (36 * context.resources.displayMetrics.density).toInt()
                 Bitmap.createScaledBitmap(original, size, size, true)
            }
        } else null
        } catch (e: Exception) {
         // Failures are only logged; the caller just receives null.
         Log.e("DownloadWorker", "Error loading thumbnail bitmap: ${e.message}")
        null
    }
}
