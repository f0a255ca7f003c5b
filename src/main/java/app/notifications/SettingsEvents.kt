package app.notifications

import settings.SettingsEvent

/** The settings screen's events; [SetPlayerOrientation] is one of them under this name. */
typealias NotificationAction = SettingsEvent

data object ClearPasscodeRequested : NotificationAction
data class RecordingStopsOnCloseChanged(val enabled: Boolean) : NotificationAction
data class CategoryGridColumnsChanged(val columns: Int) : NotificationAction
data class BackgroundPlayChanged(val enabled: Boolean) : NotificationAction
data class MaxConcurrentDownloadsChanged(val max: Int) : NotificationAction
data class DefaultQualityChanged(val quality: Int) : NotificationAction
data class AutoMiniPlayerOnCloseChanged(val enabled: Boolean) : NotificationAction
