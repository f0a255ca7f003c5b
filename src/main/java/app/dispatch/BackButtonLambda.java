/*
 * Renders the navigation icon of the playlist browse top bar as an IconButton whose click handler
 * is remembered across compositions and whose content is the back-arrow icon tied to the shared
 * search flag. TopAppBarContentLambda builds it with the view model, the back callback and the
 * search-active state. The Compose runtime reaches the typed invoke(Composer, int) through the
 * generic Function2 bridge.
 */
package app.dispatch;

import androidx.compose.material3.IconButtonKt;
import androidx.compose.runtime.Composable;
import androidx.compose.runtime.ComposableTarget;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import com.albelia.app.presentation.music.MusicPlayerViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class BackButtonLambda implements Function2 {
    public final MusicPlayerViewModel viewModel;
    public final Function0 onBack;
    /**
     * The click handler and the icon both receive this one MutableState object.
     */
    public final MutableState searchActive;

    public BackButtonLambda(MusicPlayerViewModel musicPlayerViewModel, Function0 onBack, MutableState mutableState) {
        this.viewModel = musicPlayerViewModel;
        this.onBack = onBack;
        this.searchActive = mutableState;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The mask is unboxed through Number, so any numeric box is accepted; a first argument
        // that is not a Composer throws ClassCastException.
        invoke((Composer) obj, ((Number) obj2).intValue());
        return Unit.INSTANCE;
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    public final void invoke(Composer composer, int i7) {
        // Skips only when the two low bits of the mask equal 2 and the composer allows skipping; a
        // mask of 6 gives 6 & 3 = 2 and can skip, while 7 gives 3 and always runs.
        if ((i7 & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1467285751, i7, -1, "com.albelia.app.presentation.music.MusicPlaylistBrowseScreen.<anonymous>.<anonymous> (MusicPlaylistBrowseScreen.kt:130)");
        }
        composer.startReplaceGroup(997557193);
        MusicPlayerViewModel musicPlayerViewModel = this.viewModel;
        boolean changedInstance = composer.changedInstance(musicPlayerViewModel);
        Function0 onBack = this.onBack;
        // The handler is rebuilt only when the view model instance or the back callback differs
        // from the last composition, or when the slot is still empty on first composition;
        // searchActive is not part of this check.
        boolean changed = changedInstance | composer.changed(onBack);
        Object objRememberedValue = composer.rememberedValue();
        MutableState mutableState = this.searchActive;
        if (changed || objRememberedValue == Composer.Companion.getEmpty()) {
            objRememberedValue = new VideoActionHandler(musicPlayerViewModel, onBack, mutableState, 9);
            composer.updateRememberedValue(objRememberedValue);
        }
        Function0 onClick = (Function0) objRememberedValue;
        composer.endReplaceGroup();
        // The icon lambda key -1890481900 is the same key SearchToggleIconLambda passes to
        // traceEventStart.
        IconButtonKt.IconButton(onClick, null, false, null, null, ComposableLambdaKt.rememberComposableLambda(-1890481900, true, new SearchToggleIconLambda(mutableState), composer, 54), composer, 196608, 30);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
