/*
 * Stateless composable that draws the offline-payment icon at 24 dp, taking its image and
 * accessibility description from app resources. Its one shared INSTANCE is wrapped by
 * OfflinePaymentSingletons.offlineIconLambda.
 */
package payments;

import com.albelia.app.R;
import compose.JavaCompose;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.res.PainterResources_androidKt;
import androidx.compose.ui.res.StringResources_androidKt;
import androidx.compose.ui.unit.DpKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class OfflinePaymentIconLambda implements Function2 {

    /**
     * Holds no fields, so one shared instance serves every composition.
     */
    public static final OfflinePaymentIconLambda INSTANCE = new OfflinePaymentIconLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // Skips re-emitting when the low two change bits equal 2 and the composer allows skipping;
        // the icon drawn last time stays in place.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // The key -1914198864 is the same one given to offlineIconLambda, which ties these
            // trace events to that wrapper.
            ComposerKt.traceEventStart(-1914198864, i, -1, "com.albelia.app.presentation.payments.ComposableSingletons$OfflinePaymentScreenKt.lambda-1.<anonymous> (OfflinePaymentScreen.kt:134)");
        }
        JavaCompose.Icon(PainterResources_androidKt.painterResource(R.drawable.ic_offline_payment, composer, 0), StringResources_androidKt.stringResource(R.string.offline_payment, composer, 0), JavaCompose.size(Modifier.Companion, DpKt.getDp(24)), 0L, composer, 384, 8);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
