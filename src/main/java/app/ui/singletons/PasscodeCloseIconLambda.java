/*
 * Draws the filled Close icon with the content description "Close" and the AppColors.secondary
 * tint. The Function2 bridge casts its arguments to a Composer and an int and returns Unit.
 */
package app.ui.singletons;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.CloseKt;

import compose.JavaCompose;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import theme.AppColors;

public final class PasscodeCloseIconLambda implements Function2 {
    public static final PasscodeCloseIconLambda INSTANCE = new PasscodeCloseIconLambda();

    @Override
    public final Object invoke(Object o, Object o1) {
        invoke((Composer) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        // Skips the body when the low two bits of i equal 2 and the composer is skipping. For
        // example, i = 6 gives 6 & 3 = 2 and may skip, while i = 1 gives 1 and always draws.
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(663833934, i, -1, "com.albelia.app.presentation.passcode.ComposableSingletons$PasscodeDialogKt.lambda-9.<anonymous> (PasscodeDialog.kt:544)");
        }
        JavaCompose.Icon(CloseKt.getClose(Icons.Filled.INSTANCE), "Close", null, AppColors.secondary, composer, 3120, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
