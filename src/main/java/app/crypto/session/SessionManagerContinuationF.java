/*
 * Suspension frame for AesSessionManager.decryptResponse, which keeps the resumed result, label
 * and one saved object in L$0.
 */
package app.crypto.session;

import com.albelia.app.core.crypto.AesSessionManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionManagerContinuationF extends ContinuationImpl {
    public Object result;
    public Object L$0;
    public int label;
    public final AesSessionManager this$0;

    public SessionManagerContinuationF(AesSessionManager manager, ContinuationImpl completion) {
        super(completion);
        this.this$0 = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, so 1 becomes 0x80000001, and then re-enters decryptResponse with
        // this frame and a null argument.
        return this.this$0.decryptResponse((String)null, this);
    }
}
