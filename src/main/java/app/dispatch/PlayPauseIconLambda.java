/*
 * Draws the play or pause glyph of the music player and picks it from the current player UI state
 * each time it composes; the runtime reaches invoke(Composer, int) through the Function2 bridge.
 */
package app.dispatch;

import compose.JavaCompose;
import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.PauseKt;
import androidx.compose.material.icons.filled.PlayArrowKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.State;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PlayPauseIconLambda implements Function2 {
    /**
     * Expected to hold a MusicUiState; the cast in invoke throws if another type is stored.
     */
    public final State playerState;

    public PlayPauseIconLambda(State state) {
        this.playerState = state;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i7) {
        // With a mask whose two low bits are 2, such as 2 or 6, the body is skipped when the
        // composer allows it; any other mask always draws.
        if ((i7 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(75059136, i7, -1, "com.albelia.app.presentation.music.MusicPlayerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MusicPlayerScreen.kt:575)");
        }
        // Reading the State during composition subscribes this icon to it, so a change in
        // isPlaying redraws it: true shows Pause, false shows PlayArrow.
        ImageVector icon = ((MusicUiState) this.playerState.getValue()).isPlaying() ? PauseKt.getPause(Icons.Filled.INSTANCE) : PlayArrowKt.getPlayArrow(Icons.Filled.INSTANCE);
        // Both glyphs use a fixed size of 20, an opaque black tint and the same content
        // description.
        JavaCompose.Icon(icon, "Play/Pause", JavaCompose.size(Modifier.Companion, 20f), ColorKt.Color(0xFF000000L), composer, 3504, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
