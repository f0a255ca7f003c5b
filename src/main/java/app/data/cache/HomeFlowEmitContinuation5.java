/*
 * Continuation for HomeContentCacheCollector.emit, the fifth of the identical classes.
 * invokeSuspend records the value it is resumed with, sets the sign bit of stateBits and re-enters
 * emit with itself.
 */
package app.data.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class HomeFlowEmitContinuation5 extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final HomeContentCacheCollector this$0;

    public HomeFlowEmitContinuation5(HomeContentCacheCollector homeContentCacheCollector, Continuation continuation) {
        super(continuation);
        this.this$0 = homeContentCacheCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.this$0.emit(null, this);
    }
}
