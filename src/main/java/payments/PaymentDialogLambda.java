/*
 * Restart-style lambda that re-invokes one of four composables with a stored message and dismiss
 * callback. The variant chosen at construction picks which composable runs, so one class serves
 * several call sites.
 */
package payments;

import app.notifications.PaymentFlowKt;
import com.albelia.app.presentation.player.PlayerScreenKt;
import dialogs.RejectedDialogKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class PaymentDialogLambda implements Function2 {
    public final int variant;
    public final int changedFlags;
    public final Function0 onDismiss;
    public final String message;

    /**
     * Argument order differs from field order: the third value is the change flags and the fourth
     * is the variant.
     */
    public PaymentDialogLambda(String str, Function0 function0, int i, int i2) {
        this.variant = i2;
        this.message = str;
        this.onDismiss = function0;
        this.changedFlags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.variant;
        Composer composer = (Composer) obj;
        Integer changed = (Integer) obj2;
        switch (i) {
            case 0:
                changed.intValue();
                // Cases 0 and 1 set bit 0 of the stored flags before updateChangedFlags and return
                // Unit. Case 2 and the default hand on the raw flags and return whatever the
                // callee returns.
                PaymentDialogsKt.PaymentApprovedDialog(this.message, this.onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 1:
                changed.intValue();
                PlayerScreenKt.WebViewPlayerScreen(this.message, this.onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            case 2:
                return PaymentFlowKt.restartScreen(this.message, this.onDismiss, composer, this.changedFlags);
            default:
                return RejectedDialogKt.restartDialog(this.message, this.onDismiss, composer, this.changedFlags);
        }
    }
}
