/*
 * Builds the top app bar of the playlist browse screen from a title, a subtitle, the search state
 * and the view model. The title, back-button and action lambdas all receive the same searchActive
 * MutableState object. Each slot lambda is wrapped in rememberComposableLambda, which keeps one
 * instance per key across recompositions and swaps in the new block, so the bar reuses its
 * children rather than recreating them.
 */
package app.dispatch;

import androidx.compose.material3.AppBarKt;
import androidx.compose.material3.TopAppBarColors;
import androidx.compose.material3.TopAppBarDefaults;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.compose.ui.graphics.Color;

import com.albelia.app.presentation.music.MusicPlayerViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TopAppBarContentLambda implements Function2 {
    public final String title;
    public final MusicPlayerViewModel viewModel;
    public final MutableState searchActive;
    /**
     * Read-only search text, passed only to the title lambda.
     */
    public final State searchText;
    public final String subtitle;
    public final Function0 onBack;

    public TopAppBarContentLambda(String str, MusicPlayerViewModel musicPlayerViewModel, MutableState mutableState, State state, String str2, Function0 onBack) {
        this.title = str;
        this.viewModel = musicPlayerViewModel;
        this.searchActive = mutableState;
        this.searchText = state;
        this.subtitle = str2;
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
        if ((i7 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1049653967, i7, -1, "com.albelia.app.presentation.music.MusicPlaylistBrowseScreen.<anonymous> (MusicPlaylistBrowseScreen.kt:99)");
        }
        // Only the container colour is set, to transparent, so whatever lies behind the bar shows
        // through.
        TopAppBarColors colors = TopAppBarDefaults.INSTANCE.topAppBarColors_zjMxDiM(Color.Companion.getTransparent_0d7_KjU(), 0L, 0L, 0L, 0L, composer, 6, 30);
        State state = this.searchText;
        MusicPlayerViewModel musicPlayerViewModel = this.viewModel;
        MutableState mutableState = this.searchActive;
        String str = this.title;
        String str2 = this.subtitle;
        ComposableLambda titleContent = ComposableLambdaKt.rememberComposableLambda(1866792181, true, new PlaylistTitleLambda(str, musicPlayerViewModel, mutableState, state, str2), composer, 54);
        MusicPlayerViewModel musicPlayerViewModel2 = this.viewModel;
        Function0 onBack = this.onBack;
        MutableState mutableState2 = this.searchActive;
        // The navigation icon key 1467285751 is the key BackButtonLambda passes to
        // traceEventStart, and the actions slot receives only the search flag.
        AppBarKt.TopAppBar_GHTll3U(titleContent, null, ComposableLambdaKt.rememberComposableLambda(1467285751, true, new BackButtonLambda(musicPlayerViewModel2, onBack, mutableState2), composer, 54), ComposableLambdaKt.rememberComposableLambda(1340378784, true, new SearchActionsLambda(mutableState2), composer, 54), 0.0f, null, colors, null, composer, 3462, 178);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
