package com.albelia.app.core.util

import android.util.Log
import java.io.IOException

/** The app's log calls, and the test for failures that only mean the network was away. */
object DebugLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }

    fun isNetworkException(e: Throwable): Boolean = e is IOException || e.cause is IOException
}
