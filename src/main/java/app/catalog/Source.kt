/*
 * Describes one source as an immutable value: its address, request headers and priority flag, plus
 * an optional stream address, tokens, and license and manifest settings.
 */
package app.catalog

data class Source(
    val id: Int,
    val title: String?,
    val type: SourceType,
    val url: String,
    val headers: Map<String, String>,
    val isPriority: Boolean,
    val streamUrl: String?,
    val authToken: String?,
    val cdnToken:  String?,
    val licenseServer: String?,
    val licenseHeaders: Map<String, String>?,
    val manifestHeaders: Map<String, String>?,
    val store: String?,
    val drmType: String?,
    val clearkeyToken: String?
)
