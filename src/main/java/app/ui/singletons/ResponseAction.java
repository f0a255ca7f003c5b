package app.ui.singletons;

import F3.Y_2;

import V3.a_2;
import V3.p_2;

/**
 * Answers a pending request with a fixed verb. Mode 0 sends "accept", 1 sends "reject", and
 * anything else sends "reject_and_block".
 */
public final class ResponseAction implements a_2 {
    // selects the answer sent with the request id
    public final int mode;
    public final p_2 onAccept;
    public final PasscodeState state;

    public ResponseAction(p_2 onAccept, PasscodeState state, int mode) {
        this.mode = mode;
        this.onAccept = onAccept;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                // requestId is read when invoked, not when constructed, so it always reflects the
                // current state. It is an Integer, so it may be null.
                Integer requestId = this.state.requestId;
                this.onAccept.invoke(requestId, "accept");
                return Y_2.INSTANCE;
            }
            case 1: {
                Integer requestId = this.state.requestId;
                this.onAccept.invoke(requestId, "reject");
                return Y_2.INSTANCE;
            }
            default: {
                Integer requestId = this.state.requestId;
                this.onAccept.invoke(requestId, "reject_and_block");
                return Y_2.INSTANCE;
            }
        }
    }
}
