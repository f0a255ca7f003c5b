/*
 * Sends a POST to the search endpoint with the query and category in the body, along with the
 * profile's context built from the client's settings.
 */
package app.ai.requests

import app.bodies.SearchRequestBody
import app.client.ClientProfile
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/** POST-запрос "search" с параметрами continuation и ctoken. */
class SearchRequest internal constructor(
	private val client: AiApiClient,
	private val builder: ClientProfile,
	private val query: String,
	private val category: String,
	private val continuation: String?
) {

	suspend operator fun invoke(): Any? = client.httpClient.post("search") {
		client.configureRequest(this, builder, false)
		val context = builder.buildContext(client.baseUrl, client.apiKey)
		val body = SearchRequestBody(context, query, category)
		setBody(body)
		// Ktor skips null values, so without a continuation neither query parameter is sent.
		parameter("continuation", continuation)
		parameter("ctoken", continuation)
	}
}
