package app.network

import app.ai.requests.AiApiClient
import app.client.ClientProfile
import io.ktor.http.HeadersBuilder

/**
 * The headers of an innertube request: the client's name and version, the API key, and, when the
 * request needs the account, the account headers the client holds (cookies).
 */
class RequestHeaders(private val profile: ClientProfile, private val client: AiApiClient, private val withAccount: Boolean) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        builder.append("X-YouTube-Client-Name", profile.clientId)
        builder.append("X-YouTube-Client-Version", profile.clientVersion)
        builder.append("X-Goog-Api-Key", client.apiKey)
        builder.append("Accept-Language", client.locale)
        if (withAccount) client.headers.forEach { (name, values) -> builder.appendAll(name, values) }
    }
}
