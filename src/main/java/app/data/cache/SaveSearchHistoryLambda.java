/*
 * Suspend lambda that, within one MutablePreferences edit, turns the history list into JSON with
 * the store's Gson and writes it under historyKey. It then writes the query string under queryKey
 * and returns Unit. create copies store, history and query into a new instance that holds the
 * preferences as receiver, and invoke runs that instance at once.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.SearchHistoryStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

/**
 * Suspend lambda that stores the search history list as JSON and the query string in the preferences.
 */
public final class SaveSearchHistoryLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SearchHistoryStore store;

    /**
     * A raw List handed to Gson as is; its element type is not checked here.
     */
    public final List history;

    public final String query;

    /**
     * Set by create before the body runs; invokeSuspend casts it to MutablePreferences.
     */
    public Object receiver;

    public SaveSearchHistoryLambda(SearchHistoryStore store, List history, String query, Continuation cont) {
        super(2, cont);
        this.store = store;
        this.history = history;
        this.query = query;
    }

    @Override
    public Continuation create(Object value, Continuation cont) {
        SaveSearchHistoryLambda lambda = new SaveSearchHistoryLambda(store, history, query, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((SaveSearchHistoryLambda) create((MutablePreferences) synthetic, (Continuation) suspend)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        // Gson keeps the list's current order and size; an empty list becomes an empty JSON array.
        String historyJson = store.gson.toJson(history);
        Preferences.Key historyKey = store.historyKey;
        preferences.set(historyKey, historyJson);
        Preferences.Key queryKey = store.queryKey;
        // The query is written after the history in the same edit, so both keys change together in
        // that one edit.
        preferences.set(queryKey, query);
        return Unit.INSTANCE;
    }
}
