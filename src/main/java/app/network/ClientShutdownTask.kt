package app.network

import kotlinx.coroutines.Job

internal class ClientShutdownTask(private val manager: ClientManager) {
    // Waits for the manager's job to complete, then releases every client.
    suspend fun run() {
        try {
            // The !! throws if the context has no Job; the finally still shuts the clients down.
            manager.context[Job]!!.join()
        } finally {
            shutdownClients()
        }
    }

    private fun shutdownClients() {
        for ((_, client) in manager.clients) {
            client.connectionPool.evictAll()
            client.dispatcher.executorService.shutdown()
        }
    }
}
