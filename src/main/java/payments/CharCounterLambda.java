/*
 * Renders a character counter for a text field. The composable reads the String held in the shared
 * MutableState and shows its length out of a fixed 500. Because the state is read during
 * composition, each change to the text recomposes the counter.
 */
package payments;

import compose.JavaCompose;
import theme.AppColors;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CharCounterLambda implements Function2 {
    /**
     * Must hold a non-null String, or the cast and length() call in invoke fail.
     */
    public final MutableState text;

    public CharCounterLambda(MutableState mutableState) {
        this.text = mutableState;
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
            ComposerKt.traceEventStart(1834386751, i, -1, "com.albelia.app.presentation.payments.OfflinePaymentScreen.<anonymous>.<anonymous>.<anonymous> (OfflinePaymentScreen.kt:212)");
        }
        // For a value of "hello" this shows "5/500". The number is only displayed; nothing here
        // limits what can be typed.
        JavaCompose.Text(((String) this.text.getValue()).length() + "/500", null, AppColors.secondaryTextColor, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 384, 0, 131066);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
