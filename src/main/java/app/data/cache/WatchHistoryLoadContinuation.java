/*
 * Holds the state of a suspended WatchHistoryStore.safeUnwrap call: the store, an index, a second
 * store reference, a label and the last result. On resume it records the result, marks the label
 * and calls safeUnwrap again with itself.
 */
package app.data.cache;

import com.albelia.app.data.local.WatchHistoryStore;

/**
 * Continuation state for {@link WatchHistoryStore#safeUnwrap}.
 */
public final class WatchHistoryLoadContinuation extends M3.d_2 {

    public final WatchHistoryStore store;

    public int index;

    /**
     * Not read or written anywhere in this class.
     */
    public WatchHistoryStore historyStore;

    public int label;

    public Object result;

    public WatchHistoryLoadContinuation(WatchHistoryStore store, M3.d_2 cont) {
        super(cont);
        this.store = store;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000; // sign bit flags a resumed call
        // The first argument is a fixed 0 on each resume; the index field is not read here.
        return this.store.safeUnwrap(0, this);
    }
}
