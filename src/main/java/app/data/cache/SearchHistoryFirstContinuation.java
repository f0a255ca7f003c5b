/*
 * Holds the state of a suspended SearchHistoryStore.readQueryHistory call: the store, a label, a
 * saved store reference and the last result. On resume it records the result, marks the label and
 * calls readQueryHistory again with itself.
 */
package app.data.cache;

import com.albelia.app.data.local.SearchHistoryStore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation state for {@link SearchHistoryStore#readQueryHistory}.
 */
public final class SearchHistoryFirstContinuation extends ContinuationImpl {

    public final SearchHistoryStore store;

    public int label;

    /**
     * Not read or written anywhere in this class.
     */
    public SearchHistoryStore savedStore;

    public Object result;

    public SearchHistoryFirstContinuation(SearchHistoryStore store, ContinuationImpl cont) {
        super(cont);
        this.store = store;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000; // sign bit flags a resumed call
        return store.readQueryHistory(this);
    }
}
