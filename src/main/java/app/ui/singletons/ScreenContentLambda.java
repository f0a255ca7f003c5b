/*
 * Captures every argument of one of two screen composables, makes the call when invoked with a
 * Composer, and then returns Y_2.INSTANCE. The first constructor serves the passcode dialog with a
 * mode chosen by the caller, and modes 0 and 1 make the same call. The second constructor fixes
 * mode 2 for the settings screen. Both constructors reuse the same fields, so each field's meaning
 * depends on mode, and invoke casts fields back to the types the constructor stored.
 */
package app.ui.singletons;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import app.notifications.PaymentFlowKt;

import com.albelia.app.presentation.settings.SettingsViewModel;

import F3.Y_2;
import F3.i_2;

import V3.a_2;
import V3.l_2;
import V3.p_2;

public final class ScreenContentLambda implements p_2 {
    // 0 and 1 show the passcode dialog, any other value the settings screen
    public final int mode;
    /**
     * Holds the PasscodeState in modes 0 and 1 and the onNavigateToMovies callback in mode 2.
     */
    public final Object state;
    public final l_2 onDismiss;
    public final a_2 onSubmit;
    public final a_2 onCancel;
    public final i_2 onSwitchToAlphabetic;
    public final a_2 onCodeChange;
    public final i_2 onKeyPress;
    public final a_2 onBackspace;
    public final i_2 onReset;
    public final Object onClearToast;
    public final int changed;
    public final int defaults;

    public ScreenContentLambda(PasscodeState state, l_2 onDismiss, a_2 onSubmit, a_2 onCancel, p_2 onSwitchToAlphabetic, a_2 onCodeChange, l_2 onKeyPress, a_2 onBackspace, l_2 onReset, p_2 onClearToast, int changed, int defaults, int mode) {
        this.mode = mode;
        this.state = state;
        this.onDismiss = onDismiss;
        this.onSubmit = onSubmit;
        this.onCancel = onCancel;
        this.onSwitchToAlphabetic = onSwitchToAlphabetic;
        this.onCodeChange = onCodeChange;
        this.onKeyPress = onKeyPress;
        this.onBackspace = onBackspace;
        this.onReset = onReset;
        this.onClearToast = onClearToast;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Stores the settings arguments in fields named for the passcode dialog: onBack in onSubmit,
     * onHomeClick in onCancel, onSearchClick in onCodeChange, onProfileClick in onBackspace, and
     * onNavigateToMovies in state. The four modal-list callbacks go in onKeyPress, onReset,
     * onSwitchToAlphabetic and onDismiss, and the view model in onClearToast. invoke reads them
     * back in that order.
     */
    public ScreenContentLambda(a_2 onBack, a_2 onHomeClick, a_2 onSearchClick, a_2 onProfileClick, a_2 onNavigateToMovies, a_2 onNavigateToModalList, a_2 onNavigateToModalList2, a_2 onNavigateToModalList3, l_2 onNavigateToModalList4, SettingsViewModel settingsViewModel, int changed, int defaults) {
        this.mode = 2;
        this.onSubmit = onBack;
        this.onCancel = onHomeClick;
        this.onCodeChange = onSearchClick;
        this.onBackspace = onProfileClick;
        this.state = onNavigateToMovies;
        this.onKeyPress = onNavigateToModalList;
        this.onReset = onNavigateToModalList2;
        this.onSwitchToAlphabetic = onNavigateToModalList3;
        this.onDismiss = onNavigateToModalList4;
        this.onClearToast = settingsViewModel;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        switch (this.mode) {
            case 0: {
                // The lowest bit is set in changed before it goes through
                // RecomposeScopeImplKt.updateChangedFlags, so changed = 6 is passed in as 7.
                // defaults is forwarded unchanged.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PaymentEvent.PasscodeDialog((PasscodeState) this.state, this.onDismiss, this.onSubmit, this.onCancel, (p_2) this.onSwitchToAlphabetic, this.onCodeChange, (l_2) this.onKeyPress, this.onBackspace, (l_2) this.onReset, (p_2) this.onClearToast, composer, updateChangedFlags, this.defaults);
                return Y_2.INSTANCE;
            }
            case 1: {
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PaymentEvent.PasscodeDialog((PasscodeState) this.state, this.onDismiss, this.onSubmit, this.onCancel, (p_2) this.onSwitchToAlphabetic, this.onCodeChange, (l_2) this.onKeyPress, this.onBackspace, (l_2) this.onReset, (p_2) this.onClearToast, composer, updateChangedFlags, this.defaults);
                return Y_2.INSTANCE;
            }
            default: {
                int updated = RecomposeScopeImplKt.updateChangedFlags(this.changed | 1);
                PaymentFlowKt.SettingsScreen(this.onSubmit, this.onCancel, this.onCodeChange, this.onBackspace, (a_2) this.state, (a_2) this.onKeyPress, (a_2) this.onReset, (a_2) this.onSwitchToAlphabetic, this.onDismiss, (SettingsViewModel) this.onClearToast, composer, updated, this.defaults);
                return Y_2.INSTANCE;
            }
        }
    }
}
