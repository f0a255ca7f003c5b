/*
 * Sends AI API calls through a shared Ktor HttpClient held with its settings in lateinit fields,
 * and all of these fields must be assigned before use. send builds a new BrowseRequest on each
 * attempt and runs it inside retryWithBackoff. The request calls configureRequest to set the JSON
 * content type, headers, user agent and prettyPrint=false.
 */
package app.ai.requests

import app.client.ClientProfile
import app.client.ContextParams
import app.network.RequestHeaders
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.userAgent
import java.io.IOException
import kotlinx.coroutines.delay

class AiApiClient {

	lateinit var httpClient: HttpClient
	lateinit var baseUrl: ContextParams
	lateinit var apiKey: String
	lateinit var locale: String
	lateinit var headers: Map<String, List<String>>

	fun configureRequest(requestBuilder: HttpRequestBuilder, request: ClientProfile, rooted: Boolean) {
		requestBuilder.apply {
			contentType(ContentType.Application.Json)
			headers(RequestHeaders(request, this@AiApiClient, rooted))
			userAgent(request.userAgent)
			parameter("prettyPrint", false)
		}
	}

	suspend fun send(builder: ClientProfile, conversationId: String? = null, cursor: String? = null, filter: String? = null, flag: Boolean = false) =
		retryWithBackoff(3, 500, 2.0) { BrowseRequest(
		this,
		builder,
		conversationId = conversationId, cursor = cursor,
			authRequired = flag, filter = filter
	)()
	}

	/**
	 * Retries only on IOException, and other exceptions leave at once. With send's values 3, 500
	 * and 2.0: a failure waits 500 ms, a second failure waits 1000 ms, and the third failure
	 * rethrows.
	 */
	suspend fun retryWithBackoff(times: Int, initialDelay: Long, factor: Double, block: suspend () -> Any?): Any? {

		var tries = 0
		var currentDelay = initialDelay
		while (true) {
			try {
				return block()
			} catch (e: IOException) {
				if (++tries >= times) throw e
				delay(currentDelay)
				currentDelay = (currentDelay * factor).toLong()
			}
		}
	}
}
