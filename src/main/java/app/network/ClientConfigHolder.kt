/*
 * Carries an optional OkHttpClient.Builder configuration block on an EngineConfig; null means no
 * block was set.
 */
package app.network

import app.engine.EngineConfig
import okhttp3.OkHttpClient

internal class ClientConfigHolder : EngineConfig() {
    var configBlock: ((OkHttpClient.Builder) -> Unit)? = null
}
