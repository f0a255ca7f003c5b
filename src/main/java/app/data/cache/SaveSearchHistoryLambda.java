package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.SearchHistoryStore;

import java.util.List;

/**
 * Suspend lambda that stores the search history list as JSON and the query string in the preferences.
 */
public final class SaveSearchHistoryLambda extends M3.m_2 implements V3.p_2 {

    public final SearchHistoryStore store;

    public final List history;

    public final String query;

    public Object receiver;

    public SaveSearchHistoryLambda(SearchHistoryStore store, List history, String query, K3.d_2 cont) {
        super(2, cont);
        this.store = store;
        this.history = history;
        this.query = query;
    }

    @Override
    public K3.d_2 create(Object value, K3.d_2 cont) {
        SaveSearchHistoryLambda lambda = new SaveSearchHistoryLambda(store, history, query, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((SaveSearchHistoryLambda) create((MutablePreferences) synthetic, (K3.d_2) suspend)).invokeSuspend(F3.Y_2.INSTANCE);
    }

    /**
     * Writes the history list as JSON and the query string in the same edit, so both are applied
     * together.
     */
    @Override
    public Object invokeSuspend(Object result) {
        L3.e_2.getCOROUTINE_SUSPENDED();
        F3.A_2.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        // The whole list is serialised on every save, and Gson writes a null list as the string
        // "null".
        String historyJson = store.gson.toJson(history);
        Preferences.Key historyKey = store.historyJsonKey;
        preferences.set(historyKey, historyJson);
        Preferences.Key queryKey = store.queryKey;
        // The query is stored unchanged, next to the history.
        preferences.set(queryKey, query);
        return F3.Y_2.INSTANCE;
    }
}
