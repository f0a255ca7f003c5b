/*
 * Models the update dialog as a sealed set of states in which every state but Idle holds the
 * server's AppUpdateDto, and dtoOrNull reads that record from any of them.
 * UpdateBroadcasts.nextState relies on dtoOrNull to ignore broadcasts while Idle.
 */
package update

import com.albelia.app.data.dto.AppUpdateDto

/** What the update dialog shows. Every state but Idle carries the server's update record. */
sealed class UpdateDialogState {
    data object Idle : UpdateDialogState()

    /** An update can be downloaded; error holds the message of a failed download, if any. */
    data class Available(val dto: AppUpdateDto, val error: String? = null) : UpdateDialogState()

    /**
     * The APK is downloading. progress is 0..100; totalBytes is 0 while unknown. inBackground
     * hides the dialog while the download goes on.
     */
    data class Downloading(
        val dto: AppUpdateDto,
        val progress: Int = 0,
        val downloadedBytes: Long = 0L,
        val totalBytes: Long = 0L,
        val inBackground: Boolean = false,
    ) : UpdateDialogState()

    /**
     * Reached when the download broadcast reports that it is done.
     */
    data class ReadyToInstall(val dto: AppUpdateDto) : UpdateDialogState()

    /** Install is waiting for the unknown-sources permission. */
    data class WaitingForPermission(val dto: AppUpdateDto) : UpdateDialogState()
}

/** The update record of any state but Idle. */
val UpdateDialogState.dtoOrNull: AppUpdateDto?
    get() = when (this) {
        // This when is an expression over a sealed class, so a new state will not compile until it
        // gets a branch here.
        UpdateDialogState.Idle -> null
        is UpdateDialogState.Available -> dto
        is UpdateDialogState.Downloading -> dto
        is UpdateDialogState.ReadyToInstall -> dto
        is UpdateDialogState.WaitingForPermission -> dto
    }
