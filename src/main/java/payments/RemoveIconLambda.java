/*
 * Stateless composable that draws a filled close icon, 3 dp square, in the error colour. It is
 * labelled by the literal text "Remove" rather than a string resource. Its INSTANCE is wrapped by
 * OfflinePaymentSingletons.removeIconLambda.
 */
package payments;

import compose.JavaCompose;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;
import theme.AppColors;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.unit.DpKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RemoveIconLambda implements Function2 {

    public static final RemoveIconLambda INSTANCE = new RemoveIconLambda();

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // Skips when the low two change bits equal 2 and the composer permits it, keeping the icon
        // from the last pass.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            // -1607522022 is also the key of removeIconLambda, so changing one means changing the
            // other.
            ComposerKt.traceEventStart(-1607522022, i, -1, "com.albelia.app.presentation.payments.ComposableSingletons$OfflinePaymentScreenKt.lambda-3.<anonymous> (OfflinePaymentScreen.kt:290)");
        }
        JavaCompose.Icon(CloseKt.getClose(Icons.Filled.INSTANCE), "Remove", JavaCompose.size(Modifier.Companion, DpKt.getDp(3)), AppColors.errorColor, composer, 3504, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
