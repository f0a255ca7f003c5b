/*
 * Draws the filled VpnKey icon with no content description and the tint returned by
 * AppColors.primary(). It is a shared singleton whose Function2 bridge casts the Composer, unboxes
 * the int flags and returns Unit.
 */
package app.ui.singletons;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.VpnKeyKt;

import compose.JavaCompose;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import theme.AppColors;

public final class PasscodeIconLambda implements Function2 {
    public static final PasscodeIconLambda INSTANCE = new PasscodeIconLambda();

    @Override
    public final Object invoke(Object o, Object o1) {
        invoke((Composer) o, ((Number) o1).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i) {
        if ((i & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        // Trace events are emitted only while a trace is in progress, and this start is matched by
        // traceEventEnd after the icon. The number passed equals lambdaH's key in
        // ComposableSingletons.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1524743786, i, -1, "com.albelia.app.presentation.passcode.ComposableSingletons$PasscodeDialogKt.lambda-8.<anonymous> (PasscodeDialog.kt:528)");
        }
        JavaCompose.Icon(VpnKeyKt.getVpnKey(Icons.Filled.INSTANCE), null, null, AppColors.primary(), composer, 48, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
