package com.albelia.app.data.cache

import android.graphics.Bitmap
import android.util.LruCache

/** Thumbnails of status files by uri, shared app-wide (StatusModule provides the one instance). */
class ThumbnailCache : LruCache<String, Bitmap>(64)
