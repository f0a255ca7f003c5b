/*
 * Holds the resume state of SearchFlowCollector.emit. When resumed, invokeSuspend saves the
 * delivered value in result, sets the sign bit of stateBits and calls emit again with a null value
 * and this object.
 */
package app.data.cache;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import app.search.ui.SearchFlowCollector;

public final class CollectorEmitContinuation extends ContinuationImpl {
    public Object result;
    public int stateBits;
    public final SearchFlowCollector $$this$combine;

    public CollectorEmitContinuation(SearchFlowCollector searchFlowCollector, Continuation<? super CollectorEmitContinuation> continuation) {
        super(continuation);
        this.$$this$combine = searchFlowCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR-ing keeps the lower bits of stateBits as they were and only forces the top bit on.
        this.stateBits |= Integer.MIN_VALUE;
        return this.$$this$combine.emit(null, this);
    }
}
