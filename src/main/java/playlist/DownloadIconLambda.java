/*
 * Draws a download icon, sized to 20 through JavaCompose.size and tinted in the secondary icon
 * color, with the description "Download", as one shared composable block.
 */
package playlist;

import compose.JavaCompose;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import theme.AppColors;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.DownloadKt;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;

public final class DownloadIconLambda implements Function2 {
    public static final DownloadIconLambda INSTANCE = new DownloadIconLambda();

    public DownloadIconLambda() {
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
                // register downloadIconLambda, so the trace events line up with that block.
                ComposerKt.traceEventStart(-1770363937, changed, -1, "com.albelia.app.presentation.youtube.playlist.ComposableSingletons$YoutubePlaylistScreenKt.lambda-3.<anonymous> (YoutubePlaylistScreen.kt:318)");
            }

            JavaCompose.Icon(DownloadKt.getDownload(Icons.Filled.INSTANCE), "Download", JavaCompose.size(Modifier.Companion, 20f), AppColors.secondaryIconColor, composer, 3504, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

        } else {
            composer.skipToGroupEnd();
        }
    }
}
