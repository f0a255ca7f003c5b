/*
 * Renders the back button of the music library toolbar as an IconButton that calls onBack directly
 * and shows the icon content held in LibraryScreenLambdas. Unlike BackButtonLambda, it remembers
 * no click handler, so a click runs the onBack given when this lambda was built.
 */
package app.dispatch;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.ComposableLambda;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ToolbarBackButtonLambda implements Function2 {
    public final Function0 onBack;

    public ToolbarBackButtonLambda(Function0 onBack) {
        this.onBack = onBack;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i7) {
        // Skipped only when the two low bits of the mask equal 2 and the composer permits
        // skipping.
        if ((i7 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1749657445, i7, -1, "com.albelia.app.presentation.music.MusicLibraryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MusicLibraryScreen.kt:352)");
        }
        // The icon lambda is read from a static field, so every toolbar back button built here
        // shows that same content.
        ComposableLambda icon = LibraryScreenLambdas.iconContent;
        IconButtonKt.IconButton(this.onBack, null, false, null, null, (Function2) icon, composer, 196608, 30);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
