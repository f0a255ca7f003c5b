/*
 * Writes a session's key bytes, id and timestamp into a preferences edit, as a suspend block that
 * finishes without suspending. The three values are captured at construction and passed into every
 * block that create makes. The MutablePreferences to write into arrives through create and is kept
 * in L$0 until invokeSuspend reads it.
 */
package app.crypto.session;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.util.Base64;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.core.crypto.CryptoSessionStore;

public final class SaveSessionPrefs extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    /**
     * The array reference is kept as given, not copied, so any change the caller makes to it
     * before the block runs shows up in the stored value.
     */
    public final byte[] keyBytes;
    public final String sessionId;
    public final long timestamp;

    public SaveSessionPrefs(byte[] keyBytes, String sessionId, long timestamp, Continuation completion) {
        super(2, completion);
        this.keyBytes = keyBytes;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        byte[] keyBytes = this.keyBytes;
        String sessionId = this.sessionId;
        long timestamp = this.timestamp;
        SaveSessionPrefs block = new SaveSessionPrefs(keyBytes, sessionId, timestamp, completion);
        block.L$0 = value;
        return block;
    }

    @Override
    public final Object invoke(Object prefs, Object completion) {
        return ((SaveSessionPrefs)this.create((MutablePreferences)prefs, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        MutablePreferences prefs = (MutablePreferences)this.L$0;
        Preferences.Key key = CryptoSessionStore.SESSION_KEY;
        // flag 2 is Base64.NO_WRAP
        prefs.set(CryptoSessionStore.SESSION_KEY, Base64.encodeToString(this.keyBytes, 2));
        // The key is stored as Base64 text: for example, 16 key bytes become 24 characters that
        // end in two padding signs. The id is stored as given, and the timestamp is boxed to Long
        // for its key.
        prefs.set(CryptoSessionStore.SESSION_ID, this.sessionId);
        prefs.set(CryptoSessionStore.SESSION_TIMESTAMP, Boxing.boxLong(this.timestamp));
        return Unit.INSTANCE;
    }
}
