/*
 * Sends a POST to the next endpoint with headers from configureRequest, always passing true as its
 * third argument. The body holds the profile's context with the conversation, message, cursor,
 * limit, id and filter values.
 */
package app.ai.requests

import app.bodies.NextPageRequestBody
import app.client.ClientProfile
import io.ktor.client.request.post
import io.ktor.client.request.setBody

/** POST-запрос "next". */
class NextPageRequest internal constructor(

	private val client: AiApiClient,

	private val builder: ClientProfile,
	private val conversationId: String?,
	private val messageId: String?,
	private val cursor: String?,
	private val limit: Int?,
	private val id: String?,
	private val filterValue: String?

) {

	suspend operator fun invoke(): Any? = client.httpClient.post("next") {
		client.configureRequest(this, builder, true)
		val context = builder.buildContext(client.baseUrl, client.apiKey)
		val body = NextPageRequestBody(
			context, conversationId,
			messageId, cursor, limit, id, filterValue
		)
		setBody(body)
	}
}
