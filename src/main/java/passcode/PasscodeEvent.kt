/*
 * A sealed set of the passcode screen's actions: data classes carry the inputs, and objects stand
 * for actions without arguments. This lets a when over them be exhaustive.
 */
package passcode

/** The passcode screen's actions. */
sealed interface PasscodeEvent {
    data class VerifyPasscode(val passcode: String) : PasscodeEvent
    data class RespondToChallenge(val challengeId: Int, val action: String) : PasscodeEvent
    data object DismissLogoutAlert : PasscodeEvent
    data object ClearError : PasscodeEvent
    data object LoadPaymentInfo : PasscodeEvent
    data object CancelChallenge : PasscodeEvent
    data class RevokePasscode(val passcode: String) : PasscodeEvent
}
