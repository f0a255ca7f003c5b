/*
 * Stateless composable that draws the same close icon and payment_close description as
 * PaymentIconLambda, but fixed at 16 dp and tinted with the accent colour.
 * PaymentSingletons.paymentIconTextLambda wraps its shared INSTANCE.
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
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.DpKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PaymentIconTextLambda implements Function2 {

    public static final PaymentIconTextLambda INSTANCE = new PaymentIconTextLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // When the low two change bits equal 2 and the composer may skip, the group is skipped and
        // the earlier icon is kept.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // Trace key -1148382375 is the key paymentIconTextLambda is registered with.
            ComposerKt.traceEventStart(-1148382375, i, -1, "com.albelia.app.presentation.payments.ComposableSingletons$PaymentScreenKt.lambda-7.<anonymous> (PaymentScreen.kt:954)");
        }
        // The size comes from a modifier here, unlike PaymentIconLambda, which passes null;
        // changing the size means editing this Dp value.
        JavaCompose.Icon(CloseKt.getClose(Icons.Filled.INSTANCE), StringResources_androidKt.stringResource(R.string.payment_close, composer, 0), JavaCompose.size(Modifier.Companion, DpKt.getDp(16)), AppColors.accentColor, composer, 3456, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
