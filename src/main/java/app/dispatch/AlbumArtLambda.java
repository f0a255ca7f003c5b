/*
 * Renders an album-art slot by passing the current URL, a transition object cached in the
 * composition and a remembered content lambda to s.l_2.AnimatedContent, labelled
 * albumArtTransition. The untyped Function2 entry point unboxes its arguments and hands them to
 * the typed invoke, which either skips its group or rebuilds it from the three captured values.
 */
package app.dispatch;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AlbumArtLambda implements Function2 {
    public final String targetUrl;
    public final MutableState expandedState;
    public final State colorState;

    public AlbumArtLambda(String targetUrl, MutableState expandedState, State colorState) {
        this.targetUrl = targetUrl;
        this.expandedState = expandedState;
        this.colorState = colorState;
    }

    @Override // Function2
    public final Object invoke(Object composerObj, Object flagsObj) {
        // Unboxing through Number accepts any boxed numeric flag; a non-Composer first argument or
        // a null second one throws before any composition work starts.
        invoke((Composer) composerObj, ((Number) flagsObj).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int changed) {
        // The group is reused only when the low two bits equal 2 and the composer is skipping:
        // changed = 6 gives 6 & 3 = 2 and skips, while changed = 7 gives 3 and recomposes.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1974687278, changed, -1, "com.albelia.app.presentation.music.MusicPlayerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MusicPlayerScreen.kt:284)");
            }
            composer.startReplaceGroup(637312771);
            Object rememberedValue = composer.rememberedValue();
            // Empty comes back only while nothing is stored in this slot, so IndexedLambda(28) is
            // built once and later recompositions read the cached instance.
            if (rememberedValue == Composer.Companion.getEmpty()) {
                rememberedValue = new IndexedLambda(28);
                composer.updateRememberedValue(rememberedValue);
            }
            final V3.l_2 transitionSpec = (V3.l_2) rememberedValue;
            composer.endReplaceGroup();
            final MutableState mutableState = this.expandedState;
            final State state = this.colorState;
            final String url = this.targetUrl;
            // rememberComposableLambda keeps one lambda per slot and swaps in the new block each
            // pass, so a changed URL or state object reaches the content without a new wrapper.
            ComposableLambda content = ComposableLambdaKt.rememberComposableLambda(35476604, true, new AlbumArtContentLambda(url, mutableState, state), composer, 54);
            s.l_2.AnimatedContent(this.targetUrl, null, transitionSpec, null, "albumArtTransition", null, content, composer, 1597824, 42);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }
}
