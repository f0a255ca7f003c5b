package passcode

import com.albelia.app.data.dto.PaymentInfoDto
import com.albelia.app.data.dto.PendingChallengeData

/**
 * What the passcode screen shows: verification progress, the approval challenge (one this device
 * waits on, with its countdown, or one another device asks this one to answer) and the logout alert.
 */
data class PasscodeState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val isValidated: Boolean = false,
    val isPending: Boolean = false,
    val pendingChallengeSentAt: String? = null,
    val pendingChallengeExpiresAt: String? = null,
    val pendingRemainingSeconds: Int = 60,
    val pendingChallenge: PendingChallengeData? = null,
    val logoutAlert: LogoutAlertData? = null,
    val selectedPaymentInfo: PaymentInfoDto? = null,
)

/** The alert shown once after the session was ended elsewhere. */
data class LogoutAlertData(
    val title: String,
    val message: String,
)
