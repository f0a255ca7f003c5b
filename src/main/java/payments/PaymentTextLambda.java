/*
 * Stateless composable that shows the payment_loading string, centred across the full width in the
 * primary text colour. PaymentSingletons.paymentTextLambda wraps its single INSTANCE under the
 * same key it traces with.
 */
package payments;

import com.albelia.app.R;
import compose.JavaCompose;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.text.style.TextAlign;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import theme.AppColors;

public final class PaymentTextLambda implements Function2 {

    /**
     * Has no fields, so one shared instance can back every use.
     */
    public static final PaymentTextLambda INSTANCE = new PaymentTextLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Bridges the untyped Function2 call. The second argument must be a Number holding the
        // change flags, and the result is always Unit.
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // When the low two change bits equal 2 and skipping is allowed, the group is skipped and
        // the old text is kept.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // traceEventStart and traceEventEnd run only while tracing is on, and they must stay
        // paired around the Text call.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-484243766, i, -1, "com.albelia.app.presentation.payments.ComposableSingletons$PaymentScreenKt.lambda-6.<anonymous> (PaymentScreen.kt:874)");
        }
        // The final mask values tell Text which default parameters were left unset; changing
        // arguments needs those masks updated to match. TextAlign.values() lists Left, Right, Center,
        // Justify, Start, End: index 2 is the boxed Center.
        JavaCompose.Text(StringResources_androidKt.stringResource(R.string.payment_loading, composer, 0), SizeKt.fillMaxWidth(Modifier.Companion, 1.0f), AppColors.primaryTextColor, 0L, null, null, null, 0L, null, TextAlign.Companion.values().get(2), 0L, 0, false, 0, 0, null, null, composer, 432, 0, 130552);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
