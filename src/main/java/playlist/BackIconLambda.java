/*
 * Draws the back-arrow icon, auto-mirrored for right-to-left layouts, in the primary icon color
 * with the description "Back", as one shared composable block.
 */
package playlist;

import compose.JavaCompose;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import theme.AppColors;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public final class BackIconLambda implements Function2 {
    public static final BackIconLambda INSTANCE = new BackIconLambda();

    public BackIconLambda() {
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // Unboxes the changed flags that arrive through the generic Function2 call and hands them
        // to the typed overload below.
        invoke((Composer)composer, ((Number)changed).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int changed) {
        // Draws unless the low two bits of changed equal 2 and the composer allows skipping. In
        // that case skipToGroupEnd moves past this group, and the icon drawn before is kept.
        if ((changed & 3) != 2 || !composer.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                // This trace key is the same number that YoutubePlaylistComposables uses to
                // register backIconLambda, so the trace events line up with that block.
                ComposerKt.traceEventStart(-2114140105, changed, -1, "com.albelia.app.presentation.youtube.playlist.ComposableSingletons$YoutubePlaylistScreenKt.lambda-1.<anonymous> (YoutubePlaylistScreen.kt:99)");
            }

            JavaCompose.Icon(ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE), "Back", null, AppColors.primaryIconColor, composer, 3120, 4);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            composer.skipToGroupEnd();
        }
    }
}
