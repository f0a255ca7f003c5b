// Stand-in for androidx.hilt:hilt-work (not served by any registry here): the assisted factory
// a @HiltWorker's generated factory implements.
package androidx.hilt.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

interface WorkerAssistedFactory<T : ListenableWorker> {
    fun create(appContext: Context, workerParams: WorkerParameters): T
}
