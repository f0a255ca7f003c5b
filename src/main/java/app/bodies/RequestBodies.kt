package app.bodies

import app.client.RequestContext
import kotlinx.serialization.Serializable

/** Body of innertube's `browse`: a page by browseId (with params), or the next page by continuation. */
@Serializable
data class BrowseRequestBody(val context: RequestContext, val browseId: String?, val continuation: String?, val params: String?)

/** Body of innertube's `next`: what plays after a video, in a playlist or not. */
@Serializable
data class NextPageRequestBody(
    val context: RequestContext,
    val videoId: String?,
    val playlistId: String?,
    val continuation: String?,
    val index: Int?,
    val playlistSetVideoId: String?,
    val params: String?
)

/** Body of innertube's `search`; params selects the filter (songs, albums, ...). */
@Serializable
data class SearchRequestBody(val context: RequestContext, val query: String, val params: String)
