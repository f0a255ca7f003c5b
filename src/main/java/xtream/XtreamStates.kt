/*
 * Declares the screen's state and its events; AddServerEvent, the only event, carries a new
 * server's name, URL and credentials.
 */
package xtream

/** The Xtream screen: the chosen server and stream, the server list, loading and error. */
data class XtreamState(
    val selectedServer: String?,
    val selectedStream: String?,
    val servers: List<String>,
    val isLoading: Boolean,
    val error: String?,
)

sealed class XtreamEvent

data class AddServerEvent(val name: String, val url: String, val username: String, val password: String) : XtreamEvent()
