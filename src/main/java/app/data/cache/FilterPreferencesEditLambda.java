/*
 * Edit block that writes a FeedFilter into DataStore preferences as Gson JSON under
 * FilterPreferencesStore.FILTERS_KEY. invoke clones the lambda through create, which puts the
 * MutablePreferences argument in L$0. It then runs invokeSuspend on that clone, which writes the
 * value without suspending.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.FilterPreferencesStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import filter.FeedFilter;

public final class FilterPreferencesEditLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final FilterPreferencesStore this$0;
    public final FeedFilter $filters;

    public FilterPreferencesEditLambda(FilterPreferencesStore filterPreferencesStore, FeedFilter feedFilter, Continuation continuation) {
        super(2, continuation);
        this.this$0 = filterPreferencesStore;
        this.$filters = feedFilter;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call gets a fresh instance with the same store and filters, so one captured lambda
        // can be run for several edits.
        FilterPreferencesEditLambda filterPreferencesEditLambda = new FilterPreferencesEditLambda(this.this$0, this.$filters, continuation);
        filterPreferencesEditLambda.L$0 = obj;
        return filterPreferencesEditLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((FilterPreferencesEditLambda) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed result passed in is rethrown here, before anything is written.
        ResultKt.throwOnFailure(obj);
        // The stored JSON replaces the previous value whole; nothing is merged with what was saved
        // before.
        Preferences.Key key = FilterPreferencesStore.FILTERS_KEY;
        ((MutablePreferences) this.L$0).set(FilterPreferencesStore.FILTERS_KEY, this.this$0.gson.toJson(this.$filters));
        return Unit.INSTANCE;
    }
}
