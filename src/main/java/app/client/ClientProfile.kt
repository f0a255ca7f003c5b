/*
 * Builds the context block of innertube request bodies: a ClientProfile carries a client's name,
 * version, id and user agent, and buildContext joins its name and version with the caller's locale
 * and visitor data into the RequestContext that the browse, next and search bodies carry.
 * WEB_REMIX is the only profile defined here.
 */
package app.client

import app.innertube.models.Client
import kotlinx.serialization.Serializable

/** The locale and visitor an innertube request's context carries. */
data class ContextParams(val gl: String, val hl: String, val visitorData: String? = null)

/** The `context` object of an innertube request body. */
@Serializable
data class RequestContext(val client: Client)

/** An innertube client: the name and version its requests announce, and its user agent. */
class ClientProfile(val clientName: String, val clientVersion: String, val clientId: String, val userAgent: String) {

    fun buildContext(params: ContextParams, apiKey: String): RequestContext =
        RequestContext(Client(clientName = clientName, clientVersion = clientVersion, gl = params.gl, hl = params.hl, visitorData = params.visitorData))

    companion object {
        /** The YouTube Music web client. */
        val WEB_REMIX = ClientProfile("WEB_REMIX", "1.20241127.01.00", "67",
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
    }
}
