/*
 * Restart lambda for sixteen branches whose only parameter besides the composer is a modifier,
 * selected by variant. The constructor stores the modifier, the changed mask and the defaults
 * mask, and invoke re-runs the chosen composable with them. Composables called directly receive
 * the mask after updateChangedFlags, while restart helpers receive the raw mask.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import ui.shimmer.ShimmerBoxKt;
import app.chat.RejectedDialogKt;
import app.presentation.movie.MovieDetailParts;
import app.presentation.movie.MovieLoadingView;
import app.presentation.movie.MoviePlaceholders;
import app.radio.state.PlayingBarsKt;
import app.sheet.SleekLoadingIndicatorKt;
import app.ui.loading.LoadingPlaceholders;
import app.ui.miniplayer.LoadingIndicatorKt;
import app.ui.miniplayer.SkeletonComponentsKt;
import app.ui.skeleton.SkeletonLoadingKt;
import app.update.ui.UpdateContent;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ModifierDispatchLambda implements Function2 {
    // Selects which composable this lambda restarts.
    public final int variant;
    public final Modifier modifier;
    /**
     * arg1 is the changed mask and arg2 the defaults mask; arg2 is passed through unchanged in
     * every branch.
     */
    public final int arg1;
    public final int arg2;

    public ModifierDispatchLambda(Modifier modifier, int changed, int defaults, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.arg1 = changed;
        this.arg2 = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Unlike the other dispatch lambdas here, this one neither reads nor type-checks the
        // second argument.
        Composer composer = (Composer) obj;
        // Computed once before the switch, although only the direct calls use it; for example arg1
        // = 2 becomes updateChangedFlags(3).
        int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.arg1 | 1);
        switch (this.variant) {
            case 0:
                // Restart helper cases pass arg1 exactly as it was stored.
                return SelectionLists.restartPlaceholder(this.modifier, composer, this.arg1, this.arg2);
            case 1:
                ShimmerBoxKt.ShimmerSongRow(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 2:
                return LoadingPlaceholders.restartPlaceholder(this.modifier, composer, this.arg1, this.arg2);
            case 3:
                PlayingBarsKt.AnimatedPlayingBars(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 4:
                return UpdateContent.restartUpdateContent(this.modifier, composer, this.arg1, this.arg2);
            case 5:
                SkeletonLoadingKt.SkeletonLoading(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 6:
                SleekLoadingIndicatorKt.SleekLoadingIndicator(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 7:
                RejectedDialogKt.TypingIndicator(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 8:
                LoadingIndicatorKt.LoadingIndicator(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 9:
                SkeletonComponentsKt.ChannelListSkeleton(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 10:
                SkeletonComponentsKt.ChannelGridSkeleton(this.modifier, composer, iUpdateChangedFlags, this.arg2);
                return Unit.INSTANCE;
            case 11:
                return MoviePlaceholders.restartHeaderPlaceholder(this.modifier, composer, this.arg1, this.arg2);
            case 12:
                return MoviePlaceholders.restartListPlaceholder(this.modifier, composer, this.arg1, this.arg2);
            case 13:
                return MovieDetailParts.restartDetailHeader(this.modifier, composer, this.arg1, this.arg2);
            case 14:
                return MovieDetailParts.restartDetailBody(this.modifier, composer, this.arg1, this.arg2);
            // Variant 15 and any other value outside 0 to 14, including negatives, renders the
            // movie loading view.
            default:
                return MovieLoadingView.restartLoadingView(this.modifier, composer, this.arg1, this.arg2);
        }
    }
}
