/*
 * Sends a POST to the browse endpoint through the client's HttpClient. Headers are set by
 * configureRequest, and the body holds the profile's context plus the conversation, cursor and
 * filter values.
 */
package app.ai.requests

import app.bodies.BrowseRequestBody
import app.client.ClientProfile
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/** POST-запрос "browse". */
class BrowseRequest internal constructor(

	private val client: AiApiClient,
	private val builder: ClientProfile,
	private val authRequired: Boolean,
	private val conversationId: String?,
	private val cursor: String?,
	private val filter: String?
) {

	suspend operator fun invoke(): Any? = client.httpClient.post("browse") {
		client.configureRequest(this, builder, authRequired)
		val context = builder.buildContext(client.baseUrl, client.apiKey)
		val body = BrowseRequestBody(context, conversationId, cursor, filter)
		setBody(body)
	}
}
