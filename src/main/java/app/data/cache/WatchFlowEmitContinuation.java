/*
 * Holds the state of a suspended TaggedFlowCollector.emit call. When resumed, invokeSuspend saves
 * the result, sets the label's sign bit and calls emit again with this object.
 */
package app.data.cache;

import app.dispatch.TaggedFlowCollector;

/**
 * Continuation state for {@link TaggedFlowCollector#emit}.
 */
public final class WatchFlowEmitContinuation extends M3.d_2 {

    public final TaggedFlowCollector collector;

    public int label;

    /**
     * Overwritten with the resumed value every time invokeSuspend runs.
     */
    public Object result;

    public WatchFlowEmitContinuation(TaggedFlowCollector collector, K3.d_2 cont) {
        super(cont);
        this.collector = collector;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000; // sign bit flags a resumed call
        return collector.emit(null, this);
    }
}
