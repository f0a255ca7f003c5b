/*
 * Restart lambda that re-invokes a two-line rejected dialog with a stored title, subtitle and
 * dismiss callback. Variant 0 targets PaymentRejectedDialog; any other value targets
 * restartTitledDialog.
 */
package payments;

import dialogs.RejectedDialogKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class RejectedDialogLambda implements Function2 {
    public final int variant;
    public final int changedFlags;
    public final Function0 onDismiss;
    public final String subtitle;
    public final String title;

    /**
     * Arguments arrive as title, subtitle, onDismiss, change flags, then variant.
     */
    public RejectedDialogLambda(String str, String str2, Function0 function0, int i, int i2) {
        this.variant = i2;
        this.title = str;
        this.subtitle = str2;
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
                // Only this branch sets bit 0 of the flags before updateChangedFlags and returns
                // Unit. The default branch passes the flags unchanged and returns the callee's
                // result.
                PaymentDialogsKt.PaymentRejectedDialog(this.title, this.subtitle, this.onDismiss, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
                return Unit.INSTANCE;
            default:
                return RejectedDialogKt.restartTitledDialog(this.title, this.subtitle, this.onDismiss, composer, this.changedFlags);
        }
    }
}
