/*
 * DataStore edit block that stores the featured, trending and recent lists as Gson JSON under
 * their own keys and stamps LAST_UPDATED_KEY with the current time. create copies the captured
 * cache and lists into a new instance that holds the MutablePreferences in L$0. invoke then runs
 * that copy's invokeSuspend.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.HomeContentCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class SaveHomeContentEditLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final HomeContentCache this$0;
    public final List $featured;
    public final List $trending;
    public final List $recent;

    public SaveHomeContentEditLambda(HomeContentCache homeContentCache, List list, List list2, List list3, Continuation continuation) {
        super(2, continuation);
        this.this$0 = homeContentCache;
        this.$featured = list;
        this.$trending = list2;
        this.$recent = list3;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        SaveHomeContentEditLambda saveHomeContentEditLambda = new SaveHomeContentEditLambda(this.this$0, this.$featured, this.$trending, this.$recent, continuation);
        saveHomeContentEditLambda.L$0 = obj;
        return saveHomeContentEditLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveHomeContentEditLambda) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed result is rethrown before any key is touched.
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.L$0;
        Preferences.Key key = HomeContentCache.FEATURED_KEY;
        Preferences.Key featuredKey = HomeContentCache.FEATURED_KEY;
        HomeContentCache homeContentCache = this.this$0;
        // All four writes go into the same MutablePreferences, so DataStore commits them together
        // in one edit and never pairs new lists with an old timestamp.
        mutablePreferences.set(featuredKey, homeContentCache.gson.toJson(this.$featured));
        mutablePreferences.set(HomeContentCache.TRENDING_KEY, homeContentCache.gson.toJson(this.$trending));
        mutablePreferences.set(HomeContentCache.RECENT_KEY, homeContentCache.gson.toJson(this.$recent));
        // The time is read in epoch milliseconds when the edit block runs, not when the lists were
        // built, so a delayed edit records the later time. It is boxed to Long for the preference.
        mutablePreferences.set(HomeContentCache.LAST_UPDATED_KEY, Boxing.boxLong(System.currentTimeMillis()));
        return Unit.INSTANCE;
    }
}
