package app.notifications

/** The notification topics screen's state: one switch for each topic. */
data class NotificationUiState(
    val isLoading: Boolean,
    val firstHalfEnabled: Boolean,
    val secondHalfEnabled: Boolean,
    val fullTimeEnabled: Boolean,
    val goalsUpdatesEnabled: Boolean,
    val youtubeTrendingEnabled: Boolean,
    val youtubeNewUploadsEnabled: Boolean,
)

/** A topic switch turned on or off on the notification topics screen. */
sealed interface NotificationManagerEvent

data class FirstHalfToggled(val enabled: Boolean) : NotificationManagerEvent
data class SecondHalfToggled(val enabled: Boolean) : NotificationManagerEvent
data class FullTimeToggled(val enabled: Boolean) : NotificationManagerEvent
data class GoalsUpdatesToggled(val enabled: Boolean) : NotificationManagerEvent
data class YoutubeTrendingToggled(val enabled: Boolean) : NotificationManagerEvent
data class YoutubeNewUploadsToggled(val enabled: Boolean) : NotificationManagerEvent
