package splash

import com.albelia.app.data.dto.TrialInfoDto

/**
 * What the splash shows: the session gate's answer, the free-trial offer (with the nonce that
 * accepting it needs) and the one-shot outcomes of accepting, which the view model clears once
 * the UI has handled them.
 */
data class SplashUiState(
    val trialChecking: Boolean = false,
    val isLoggedIn: Boolean = false,
    val trialInfo: TrialInfoDto? = null,
    val trialOffered: Boolean = false,
    val trialAccepted: Boolean = false,
    val trialAlreadyUsed: Boolean = false,
    val trialRateLimited: Boolean = false,
    /** The server's message when it refused the trial. */
    val trialError: String? = null,
)
