/*
 * Stateless composable that draws the filled Material close icon, tinted with the primary text
 * colour and described by the payment_close string, with no modifier passed.
 */
package payments;

import com.albelia.app.R;
import compose.JavaCompose;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import theme.AppColors;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PaymentIconLambda implements Function2 {

    /**
     * Has no state, so this single instance is what PaymentSingletons.paymentIconLambda wraps.
     */
    public static final PaymentIconLambda INSTANCE = new PaymentIconLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // Skips when the low change bits equal 2 and skipping is allowed, leaving the previously
        // drawn icon in place.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // The key matches paymentIconLambda's key, so traces line up with that wrapper.
            ComposerKt.traceEventStart(-2083197371, i, -1, "com.albelia.app.presentation.payments.ComposableSingletons$PaymentScreenKt.lambda-8.<anonymous> (PaymentScreen.kt:1037)");
        }
        JavaCompose.Icon(CloseKt.getClose(Icons.Filled.INSTANCE), StringResources_androidKt.stringResource(R.string.payment_close, composer, 0), null, AppColors.primaryTextColor, composer, 3072, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
