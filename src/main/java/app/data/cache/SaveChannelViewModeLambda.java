package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.ChannelViewModeStore;

import app.data.model.ChannelViewMode;

/**
 * Suspend lambda that stores the chosen channel view mode's name in the preferences.
 */
public final class SaveChannelViewModeLambda extends M3.m_2 implements V3.p_2 {

    public final ChannelViewMode mode;

    public Object receiver;

    public SaveChannelViewModeLambda(ChannelViewMode mode, K3.d_2 cont) {
        super(2, cont);
        this.mode = mode;
    }

    @Override
    public K3.d_2 create(Object value, K3.d_2 cont) {
        SaveChannelViewModeLambda lambda = new SaveChannelViewModeLambda(mode, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((SaveChannelViewModeLambda) create((MutablePreferences) synthetic, (K3.d_2) suspend)).invokeSuspend(F3.Y_2.INSTANCE);
    }

    /**
     * Stores the enum name, so renaming a constant orphans values that were already saved.
     */
    @Override
    public Object invokeSuspend(Object result) {
        L3.e_2.getCOROUTINE_SUSPENDED();
        F3.A_2.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        Preferences.Key key = ChannelViewModeStore.key;
        preferences.set(key, mode.name());
        return F3.Y_2.INSTANCE;
    }
}
