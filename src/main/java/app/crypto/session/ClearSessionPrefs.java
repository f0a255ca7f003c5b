/*
 * Removes the stored session key, session id and timestamp from a preferences edit, as a suspend
 * block that takes MutablePreferences as its first argument and finishes without suspending.
 * create makes a fresh block that holds that argument in L$0, and invoke runs the new block at
 * once.
 */
package app.crypto.session;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.core.crypto.CryptoSessionStore;

public final class ClearSessionPrefs extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the MutablePreferences passed to create. invokeSuspend casts it back, so a block must
     * come from create, which invoke always calls, before it runs.
     */
    public Object L$0;

    public ClearSessionPrefs(int arity, Continuation completion) {
        super(arity, completion);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        ClearSessionPrefs block = new ClearSessionPrefs(2, completion);
        block.L$0 = value;
        return block;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((ClearSessionPrefs)this.create((MutablePreferences)prefs, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        MutablePreferences prefs = (MutablePreferences)this.L$0;
        Preferences.Key key = CryptoSessionStore.SESSION_KEY;
        // All three entries are removed in the same edit, so the stored preferences are not left
        // with an id or timestamp that has no key. An entry that is already absent stays absent.
        prefs.remove(CryptoSessionStore.SESSION_KEY);
        prefs.remove(CryptoSessionStore.SESSION_ID);
        prefs.remove(CryptoSessionStore.SESSION_TIMESTAMP);
        return Unit.INSTANCE;
    }
}
