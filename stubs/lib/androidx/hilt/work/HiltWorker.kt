// Stand-in for androidx.hilt:hilt-work (not served by any registry here): the @HiltWorker marker.
package androidx.hilt.work

/** Marks a worker built by [HiltWorkerFactory] through its assisted factory. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class HiltWorker
