/*
 * Suspension frame for AesSessionManager.encrypt, which keeps the resumed result, label and a
 * saved String in L$0 between suspensions.
 */
package app.crypto.session;

import com.albelia.app.core.crypto.AesSessionManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SessionManagerContinuationA extends ContinuationImpl {
    public Object result;
    public String L$0;
    public int label;
    public final AesSessionManager this$0;

    public SessionManagerContinuationA(AesSessionManager manager, ContinuationImpl completion) {
        super(completion);
        this.this$0 = manager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, so 1 becomes 0x80000001, and then re-enters encrypt with this
        // frame and a null argument.
        return this.this$0.encrypt((String)null, this);
    }
}
