/*
 * Draws the back arrow inside the playlist browse back button, with an accessibility label that
 * follows the shared search flag. BackButtonLambda wraps it under key -1890481900, the same key
 * this class passes to traceEventStart.
 */
package app.dispatch;

import compose.JavaCompose;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.automirrored.filled.ArrowBackKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SearchToggleIconLambda implements Function2 {
    /**
     * Expected to hold a Boolean; the unboxing in invoke throws if it holds null or another type.
     */
    public final MutableState searchActive;

    public SearchToggleIconLambda(MutableState mutableState) {
        this.searchActive = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i7) {
        if ((i7 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1890481900, i7, -1, "com.albelia.app.presentation.music.MusicPlaylistBrowseScreen.<anonymous>.<anonymous>.<anonymous> (MusicPlaylistBrowseScreen.kt:131)");
        }
        // The glyph is the same in both states; only the description changes, "Close Search" while
        // searching and "Back" otherwise.
        ImageVector icon = ArrowBackKt.getArrowBack(Icons.AutoMirrored.Filled.INSTANCE);
        String description = ((Boolean) this.searchActive.getValue()).booleanValue() ? "Close Search" : "Back";
        // White tint, with no modifier supplied.
        JavaCompose.Icon(icon, description, null, ColorKt.Color(0xFFFFFFFFL), composer, 3072, 4);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
