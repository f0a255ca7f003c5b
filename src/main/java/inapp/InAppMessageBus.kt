/*
 * Single shared channel: the messaging service emits into events, and InAppMessageHost collects
 * them and toggles isEnabled.
 */
package inapp

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Hands in-app messages from the messaging service to the running app. [isEnabled] is true while
 * the app's collector is active; when it is false the service posts a notification instead.
 */
object InAppMessageBus {
    /**
     * Volatile so that a write from the UI thread is seen by the service's thread.
     */
    @Volatile
    var isEnabled: Boolean = false

    /**
     * With no collector, emissions are dropped; a buffer of 8 lets emits proceed while a slow
     * collector catches up.
     */
    val events = MutableSharedFlow<InAppMessage>(extraBufferCapacity = 8)
}
