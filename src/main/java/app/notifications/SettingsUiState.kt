package app.notifications

import com.albelia.app.core.datastore.PlayerOrientation

/**
 * Nullable strings mean a value is absent; the date fields are kept as strings, not parsed. Every
 * field but hasPasscode must be passed; hasPasscode follows the stored session.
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
    val hasPasscode: Boolean = false,
)
