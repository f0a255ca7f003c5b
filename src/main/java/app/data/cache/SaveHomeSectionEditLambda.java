/*
 * Edit block that writes a list as Gson JSON under HomeContentCache.HOME_SECTION_KEY. create gives
 * each edit its own instance with the MutablePreferences in L$0, and invoke runs that instance's
 * invokeSuspend at once.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.HomeContentCache;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class SaveHomeSectionEditLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final HomeContentCache this$0;
    public final List $items;

    public SaveHomeSectionEditLambda(HomeContentCache homeContentCache, List list, Continuation continuation) {
        super(2, continuation);
        this.this$0 = homeContentCache;
        this.$items = list;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The captured cache and items are shared by every copy, and only L$0 differs from one
        // edit to the next.
        SaveHomeSectionEditLambda saveHomeSectionEditLambda = new SaveHomeSectionEditLambda(this.this$0, this.$items, continuation);
        saveHomeSectionEditLambda.L$0 = obj;
        return saveHomeSectionEditLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveHomeSectionEditLambda) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed result is rethrown here, before the preferences are changed.
        ResultKt.throwOnFailure(obj);
        // This has the same shape as SaveHomeListEditLambda, but the target key is
        // HOME_SECTION_KEY, so writing one list leaves the other key untouched. The new JSON fully
        // replaces the old value.
        Preferences.Key key = HomeContentCache.FEATURED_KEY;
        ((MutablePreferences) this.L$0).set(HomeContentCache.HOME_SECTION_KEY, this.this$0.gson.toJson(this.$items));
        return Unit.INSTANCE;
    }
}
