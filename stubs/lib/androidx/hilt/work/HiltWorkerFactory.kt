// Stand-in for androidx.hilt:hilt-work (not served by any registry here): the WorkerFactory that
// builds @HiltWorker workers from the component's assisted factories, keyed by class name.
package androidx.hilt.work

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Provider

class HiltWorkerFactory(
    private val workerFactories: Map<String, Provider<out WorkerAssistedFactory<out ListenableWorker>>>,
) : WorkerFactory() {
    /** Null for a class with no assisted factory, so WorkManager builds it by reflection. */
    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        workerFactories[workerClassName]?.get()?.create(appContext, workerParameters)
}
