/*
 * Immutable record of one live event, with its optional teams, league and text start time, plus a
 * sources count.
 */
package app.catalog

data class LiveEvent(
    val id: Int,
    val title: String,
    val team1: String?,
    val team2: String?,
    val league: String?,
    val startTime: String?,
    val status: Int,
    val sourcesCount: Int,
    val channelId: Int?
)
