/*
 * Combines two OkHttpClient.Builder configurators into one that applies first, then second, so
 * second wins wherever both set the same option.
 */
package app.network

import okhttp3.OkHttpClient

internal class ChainedClientConfig(
    private val first: (OkHttpClient.Builder) -> Unit,
    private val second: (OkHttpClient.Builder) -> Unit
) : (OkHttpClient.Builder) -> Unit {
    override fun invoke(builder: OkHttpClient.Builder) {
        first(builder)
        second(builder)
    }
}
