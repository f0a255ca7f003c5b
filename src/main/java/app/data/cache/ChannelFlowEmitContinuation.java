/*
 * Holds the state of a suspended SearchCollector.emit call. On resume, invokeSuspend stores the
 * incoming result and calls emit again with this object as the continuation.
 */
package app.data.cache;

import app.search.ui.SearchCollector;

/**
 * Continuation state for {@link SearchCollector#emit}.
 */
public final class ChannelFlowEmitContinuation extends M3.d_2 {

    public final SearchCollector collector;

    /**
     * Only the sign bit is set here, by each resume; the other bits are left as they are.
     */
    public int label;

    public Object result;

    public ChannelFlowEmitContinuation(SearchCollector collector, K3.d_2 cont) {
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
