/*
 * Has the same shape as EmitContinuation and also targets TaggedFlowCollector.emit. On resume it
 * keeps the value in result, sets the top bit of stateBits and calls emit(null, this).
 */
package app.data.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.dispatch.TaggedFlowCollector;

public final class FilterEmitContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final TaggedFlowCollector $$this$flow;

    public FilterEmitContinuation(TaggedFlowCollector taggedFlowCollector, Continuation<? super FilterEmitContinuation> continuation) {
        super(continuation);
        this.$$this$flow = taggedFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.$$this$flow.emit(null, this);
    }
}
