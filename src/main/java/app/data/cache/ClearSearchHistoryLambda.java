/*
 * Suspend lambda that deletes the entry under the store's historyKey from a MutablePreferences
 * edit and returns Unit. create copies the store into a new instance and keeps the preferences
 * object as that instance's receiver. invoke builds that instance and runs its body at once, so
 * each call works on its own copy.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;

import com.albelia.app.data.local.SearchHistoryStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend lambda that removes the search history key from the preferences.
 */
public final class ClearSearchHistoryLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final SearchHistoryStore store;

    /**
     * Set only by create. invokeSuspend casts it to MutablePreferences, so it must hold one before
     * the body runs.
     */
    public Object receiver;

    public ClearSearchHistoryLambda(SearchHistoryStore store, Continuation cont) {
        super(2, cont);
        this.store = store;
    }

    @Override
    public Continuation create(Object value, Continuation cont) {
        ClearSearchHistoryLambda lambda = new ClearSearchHistoryLambda(store, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((ClearSearchHistoryLambda) create((MutablePreferences) synthetic, (Continuation) suspend)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failure result is rethrown here, before the preferences are touched.
        ResultKt.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        preferences.remove(store.historyKey);
        return Unit.INSTANCE;
    }
}
