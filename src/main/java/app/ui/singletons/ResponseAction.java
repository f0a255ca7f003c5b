/*
 * Answers the pending passcode challenge by calling onAccept with the challenge id and a fixed
 * answer string chosen by mode: "accept" for 0, "reject" for 1, and "reject_and_block" for any
 * other value.
 */
package app.ui.singletons;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import passcode.PasscodeState;

public final class ResponseAction implements Function0 {
    // selects the answer sent with the request id
    public final int mode;
    public final Function2 onAccept;
    public final PasscodeState state;

    public ResponseAction(Function2 onAccept, PasscodeState state, int mode) {
        this.mode = mode;
        this.onAccept = onAccept;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // The id is read when the action runs, not when it is built. It is null when no
                // challenge is pending, so onAccept has to accept a null first argument.
                Integer requestId = this.state.getPendingChallenge() == null ? null : this.state.getPendingChallenge().getChallengeId();
                this.onAccept.invoke(requestId, "accept");
                return Unit.INSTANCE;
            }
            case 1: {
                Integer requestId = this.state.getPendingChallenge() == null ? null : this.state.getPendingChallenge().getChallengeId();
                this.onAccept.invoke(requestId, "reject");
                return Unit.INSTANCE;
            }
            default: {
                Integer requestId = this.state.getPendingChallenge() == null ? null : this.state.getPendingChallenge().getChallengeId();
                this.onAccept.invoke(requestId, "reject_and_block");
                return Unit.INSTANCE;
            }
        }
    }
}
