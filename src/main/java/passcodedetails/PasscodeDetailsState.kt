package passcodedetails

import com.albelia.app.data.dto.PasscodeStatusData

/** The passcode details screen: the server's current passcode status, or why it could not be read. */
data class PasscodeDetailsState(
    val isLoading: Boolean = false,
    val passcodeInfo: PasscodeStatusData? = null,
    val error: String? = null,
)
