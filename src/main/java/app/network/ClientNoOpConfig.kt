/*
 * A client callback that ignores the OkHttpClient it receives and changes nothing.
 */
package app.network

import okhttp3.OkHttpClient

internal object ClientNoOpConfig : (OkHttpClient) -> Unit {
    override fun invoke(client: OkHttpClient) {}
}
