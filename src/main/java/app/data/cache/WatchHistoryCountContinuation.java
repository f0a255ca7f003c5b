/*
 * Holds the state of a suspended WatchHistoryStore.writePlaylist call: the store, a label and the
 * last result. On resume it records the result, marks the label and calls writePlaylist again with
 * itself.
 */
package app.data.cache;

import com.albelia.app.data.local.WatchHistoryStore;

/**
 * Continuation state for {@link WatchHistoryStore#writePlaylist}.
 */
public final class WatchHistoryCountContinuation extends M3.d_2 {

    public final WatchHistoryStore store;

    public int label;

    public Object result;

    public WatchHistoryCountContinuation(WatchHistoryStore store, M3.d_2 cont) {
        super(cont);
        this.store = store;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000; // sign bit flags a resumed call
        // The first argument is a fixed 0 on each resume.
        return this.store.writePlaylist(0, this);
    }
}
