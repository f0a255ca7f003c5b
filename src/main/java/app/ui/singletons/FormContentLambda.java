/*
 * Captures a payment method, a pricing plan, a loading flag and two callbacks. On invoke it passes
 * them, with the Composer, to one of two form composables chosen by mode. Both targets take the
 * same arguments in the same order, so the stored fields serve both and only mode decides which
 * one is called.
 */
package app.ui.singletons;

import androidx.compose.runtime.Composer;

import app.catalog.PaymentMethod;
import app.catalog.PricingPlan;

import payments.PaymentListComponents;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class FormContentLambda implements Function2 {
    // selects which form composable is shown
    public final int mode;
    public final PaymentMethod method;
    public final PricingPlan plan;
    public final boolean isLoading;
    public final Function0 onConfirm;
    public final Function1 onDismiss;
    public final int changed;

    public FormContentLambda(PaymentMethod method, PricingPlan plan, boolean isLoading, Function0 onConfirm, Function1 onDismiss, int changed, int mode) {
        this.mode = mode;
        this.method = method;
        this.plan = plan;
        this.isLoading = isLoading;
        this.onConfirm = onConfirm;
        this.onDismiss = onDismiss;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return PaymentEvent.PaymentMethodContent(this.method, this.plan, this.isLoading, this.onConfirm, this.onDismiss, (Composer) obj, this.changed);
            default:
                return PaymentListComponents.FormContent(this.method, this.plan, this.isLoading, this.onConfirm, this.onDismiss, (Composer) obj, this.changed);
        }
    }
}
