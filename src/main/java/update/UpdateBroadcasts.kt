/*
 * Names the broadcast actions and extras of the update download and turns each received broadcast
 * into the next update dialog state. A progress broadcast gives Downloading, done gives
 * ReadyToInstall, and an error returns to Available with its message.
 */
package update

import android.content.Intent

/** Local broadcasts the update download sends, and the state each one leads to. */
object UpdateBroadcasts {
    const val ACTION_PROGRESS = "com.albelia.app.UPDATE_PROGRESS"
    const val ACTION_DONE = "com.albelia.app.UPDATE_DONE"
    const val ACTION_ERROR = "com.albelia.app.UPDATE_ERROR"

    /** Int 0..100. */
    const val EXTRA_PROGRESS = "progress"
    /** Long, bytes written so far. */
    const val EXTRA_DOWNLOADED = "downloaded"
    /** Long, APK size; 0 or absent while unknown. */
    const val EXTRA_TOTAL = "total"
    /** String, why the download failed. */
    const val EXTRA_ERROR = "error"

    /**
     * The state after [intent]. Without an update record (Idle) a broadcast changes nothing.
     * Progress keeps a download the user sent to the background hidden.
     */
    fun nextState(current: UpdateDialogState, intent: Intent): UpdateDialogState {
        val dto = current.dtoOrNull ?: return current
        return when (intent.action) {
            // Missing extras read as 0. inBackground is kept only when the current state is
            // already Downloading, so a download that starts from Available begins visible.
            ACTION_PROGRESS -> UpdateDialogState.Downloading(
                dto = dto,
                progress = intent.getIntExtra(EXTRA_PROGRESS, 0),
                downloadedBytes = intent.getLongExtra(EXTRA_DOWNLOADED, 0L),
                totalBytes = intent.getLongExtra(EXTRA_TOTAL, 0L),
                inBackground = (current as? UpdateDialogState.Downloading)?.inBackground ?: false,
            )
            ACTION_DONE -> UpdateDialogState.ReadyToInstall(dto)
            // A missing error extra falls back to "Download failed", so error is never null in the
            // Available built here.
            ACTION_ERROR -> UpdateDialogState.Available(
                dto = dto,
                error = intent.getStringExtra(EXTRA_ERROR) ?: "Download failed",
            )
            else -> current
        }
    }
}
