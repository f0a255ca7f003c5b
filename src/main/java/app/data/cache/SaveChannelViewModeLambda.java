/*
 * Suspend lambda that writes the name of the chosen ChannelViewMode constant under
 * ChannelViewModeStore.key in a MutablePreferences edit and returns Unit. create makes a new
 * instance with the same mode and keeps the preferences object as its receiver. invoke builds that
 * instance and runs its body at once.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.ChannelViewModeStore;

import channel.ChannelViewMode;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend lambda that stores the chosen channel view mode's name in the preferences.
 */
public final class SaveChannelViewModeLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final ChannelViewMode mode;

    /**
     * Assigned by create; it must hold a MutablePreferences when invokeSuspend runs, or the cast
     * fails.
     */
    public Object receiver;

    public SaveChannelViewModeLambda(ChannelViewMode mode, Continuation cont) {
        super(2, cont);
        this.mode = mode;
    }

    @Override
    public Continuation create(Object value, Continuation cont) {
        SaveChannelViewModeLambda lambda = new SaveChannelViewModeLambda(mode, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((SaveChannelViewModeLambda) create((MutablePreferences) synthetic, (Continuation) suspend)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failure result is rethrown before anything is written.
        ResultKt.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        Preferences.Key key = ChannelViewModeStore.key;
        // name() stores the constant's declared name, so renaming a ChannelViewMode constant
        // changes what is saved, and values saved earlier stop matching the new name.
        preferences.set(key, mode.name());
        return Unit.INSTANCE;
    }
}
