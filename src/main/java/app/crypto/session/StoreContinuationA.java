/*
 * Suspension frame for CryptoSessionStore.load, which keeps only the resumed result and the label.
 */
package app.crypto.session;

import com.albelia.app.core.crypto.CryptoSessionStore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StoreContinuationA extends ContinuationImpl {
    public Object result;
    public int label;
    public final CryptoSessionStore this$0;

    public StoreContinuationA(CryptoSessionStore store, ContinuationImpl completion) {
        super(completion);
        this.this$0 = store;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Sets label's sign bit, so 1 becomes 0x80000001, and then re-enters load with this frame
        // as its continuation.
        return this.this$0.load(this);
    }
}
