package app.notifications

import com.albelia.app.core.datastore.PlayerOrientation

/**
 * Nullable strings mean a value is absent; the date fields are kept as strings, not parsed. Every
 * field must be passed, since none has a default.
 */
data class SettingsUiState(
    val isLoading: Boolean,
    val isActivated: Boolean,
    val passcode: String?,
    val expiresAt: String?,
    val serverExpiresAt: String?,
    val serverPaydate: String?,
    val userStatus: String?,
    val isExpired: Boolean,
    val isTrial: Boolean,
    val isPasscodeCleared: Boolean,
    val error: String?,
    val playerOrientation: PlayerOrientation,
    val recordingStopsOnClose: Boolean,
    val categoryGridColumns: Int,
    val backgroundPlayEnabled: Boolean,
    val maxConcurrentDownloads: Int,
    val defaultQuality: Int,
    val autoMiniPlayerOnClose: Boolean,
)
