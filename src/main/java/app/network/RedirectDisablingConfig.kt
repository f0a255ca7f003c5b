/*
 * Makes the built client return redirect responses instead of following them, including HTTP/HTTPS
 * switches, while still retrying after connection failures.
 */
package app.network

import okhttp3.OkHttpClient

object RedirectDisablingConfig : (OkHttpClient.Builder) -> Unit {
    override fun invoke(builder: OkHttpClient.Builder) {
        builder.followRedirects(false)
        builder.followSslRedirects(false)
        builder.retryOnConnectionFailure(true)
    }
}
