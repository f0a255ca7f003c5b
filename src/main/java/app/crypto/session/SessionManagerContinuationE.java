/*
 * Suspension frame for AesSessionManager.clearSession, which keeps only the resumed result and the
 * label.
 */
package app.crypto.session;

import com.albelia.app.core.crypto.AesSessionManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionManagerContinuationE extends ContinuationImpl {
    public Object result;
    public int label;
    public final AesSessionManager this$0;

    public SessionManagerContinuationE(AesSessionManager manager, ContinuationImpl completion) {
        super(completion);
        this.this$0 = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, so 1 becomes 0x80000001, and then re-enters clearSession with
        // this frame as its continuation.
        return this.this$0.clearSession(this);
    }
}
