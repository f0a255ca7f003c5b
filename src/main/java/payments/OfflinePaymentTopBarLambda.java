/*
 * Composable top-bar content for the offline payment screen. It titles the bar with the chosen
 * payment method's name and wires the back action to the supplied callback.
 */
package payments;

import app.catalog.PaymentMethod;
import app.ui.miniplayer.AppBarKt;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class OfflinePaymentTopBarLambda implements Function2 {
    /**
     * May be null when no payment method is known; invoke then uses the fallback title.
     */
    public final PaymentMethod info;
    public final Function0 onBack;

    public OfflinePaymentTopBarLambda(PaymentMethod paymentMethod, Function0 function0) {
        this.info = paymentMethod;
        this.onBack = function0;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(434079885, i, -1, "com.albelia.app.presentation.payments.OfflinePaymentScreen.<anonymous> (OfflinePaymentScreen.kt:97)");
        }
        PaymentMethod paymentMethod = this.info;
        // A null method and a method with a null name both fall through to the fixed title; for
        // example, a null info shows "Offline Payment".
        String str = paymentMethod != null ? paymentMethod.getName() : null;
        if (str == null) {
            str = "Offline Payment";
        }
        // onBack is handed over as it is, so the bar's back action runs the caller's callback
        // directly.
        AppBarKt.DreamBoxTopBar(str, true, this.onBack, null, composer, 48, 8);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
