package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;

import com.albelia.app.data.local.SearchHistoryStore;

/**
 * Suspend lambda that removes the search history key from the preferences.
 */
public final class ClearSearchHistoryLambda extends M3.m_2 implements V3.p_2 {

    public final SearchHistoryStore store;

    public Object receiver;

    public ClearSearchHistoryLambda(SearchHistoryStore store, K3.d_2 cont) {
        super(2, cont);
        this.store = store;
    }

    /**
     * Each call builds a fresh lambda holding the preferences it will edit, so one instance is not
     * shared across edits.
     */
    @Override
    public K3.d_2 create(Object value, K3.d_2 cont) {
        ClearSearchHistoryLambda lambda = new ClearSearchHistoryLambda(store, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((ClearSearchHistoryLambda) create((MutablePreferences) synthetic, (K3.d_2) suspend)).invokeSuspend(F3.Y_2.INSTANCE);
    }

    /**
     * Removing the key is synchronous, so the block never suspends and always returns the unit
     * value.
     */
    @Override
    public Object invokeSuspend(Object result) {
        L3.e_2.getCOROUTINE_SUSPENDED();
        F3.A_2.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        // Removing a key that is not present leaves the preferences unchanged.
        preferences.remove(store.historyKey);
        return F3.Y_2.INSTANCE;
    }
}
