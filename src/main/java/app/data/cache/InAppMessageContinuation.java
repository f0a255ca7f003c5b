/*
 * Resume state for InAppMessageStore.markShown. Besides result and stateBits it carries a key
 * String. invokeSuspend records the resume value, sets the top bit of stateBits and calls
 * markShown(null, this).
 */
package app.data.cache;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.albelia.app.data.local.InAppMessageStore;

public final class InAppMessageContinuation extends ContinuationImpl {
    public String key;
    public Object result;
    public int stateBits;
    public final InAppMessageStore this$0;

    public InAppMessageContinuation(InAppMessageStore inAppMessageStore, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = inAppMessageStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.this$0.markShown(null, this);
    }
}
