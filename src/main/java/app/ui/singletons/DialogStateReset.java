/*
 * Runs one of three updates on three Compose MutableState holders, picked by mode at construction,
 * and returns Unit. What each holder stores depends on mode: a flag and two nullable values in
 * mode 0, two flags and a WebView in mode 1, and three flags otherwise.
 */
package app.ui.singletons;

import android.webkit.WebView;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DialogStateReset implements Function0 {
    // 0 clears the states, 1 reloads the web view, any other value closes the first open flag
    public final int mode;
    public final MutableState firstState;
    public final MutableState secondState;
    public final MutableState thirdState;

    public DialogStateReset(MutableState firstState, MutableState secondState, MutableState thirdState, int mode) {
        this.mode = mode;
        this.firstState = firstState;
        this.secondState = secondState;
        this.thirdState = thirdState;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.firstState.setValue(Boolean.FALSE);
                this.secondState.setValue(null);
                this.thirdState.setValue(null);
                return Unit.INSTANCE;
            case 1:
                // The WebView is read after both flags are set, and a null value skips the reload.
                this.firstState.setValue(Boolean.FALSE);
                this.secondState.setValue(Boolean.TRUE);
                WebView webView = (WebView) this.thirdState.getValue();
                if (webView != null) {
                    webView.reload();
                }
                return Unit.INSTANCE;
            default:
                // Only the first true flag, checked in the order first, second, third, is cleared
                // per call. With false, true, true, one call clears the second flag and the next
                // call clears the third. Each state must hold a Boolean here, since it is unboxed.
                if ((Boolean) this.firstState.getValue()) {
                    this.firstState.setValue(Boolean.FALSE);
                } else {
                    if ((Boolean) this.secondState.getValue()) {
                        this.secondState.setValue(Boolean.FALSE);
                    } else {
                        if ((Boolean) this.thirdState.getValue()) {
                            this.thirdState.setValue(Boolean.FALSE);
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
