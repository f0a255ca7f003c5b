/*
 * Acts as one restart lambda for six different composables, chosen by variant, so a recomposition
 * scope can re-run whichever one created it with the arguments it was first called with. Each
 * typed constructor fixes the variant and stores its arguments into shared slots in the positions
 * that variant's case reads them from. invoke then casts the slots back and calls the composable
 * or its restart helper. Slot meaning therefore depends on variant: arg2 holds a String for
 * variants 0, 1, 2 and 4 but a click callback for 3 and the default.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.vector.ImageVector;

import com.albelia.app.data.dto.YoutubeChannel;

import java.util.List;

import app.catalog.Category;
import app.data.cache.ContinueWatchingEntry;
import app.presentation.movie.ContinueWatchingCards;
import app.sheet.TrendingChipKt;
import app.sheet.VideoChannelRowKt;
import app.ui.components.IconLabelButtons;
import app.ui.miniplayer.TrendingCategoryCardKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposeDispatchLambda implements Function2 {
    // Selects which composable this lambda restarts.
    public final int variant;
    /**
     * The single boolean argument of every variant; only its position in the call differs per
     * case.
     */
    public final boolean arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    /**
     * arg5 is the caller's changed mask and arg6 its defaults mask; arg6 is passed on unchanged in
     * every case.
     */
    public final int arg5;
    public final int arg6;
    public final Object firstArg;

    /**
     * General constructor for the layout read by variant 3 and the default case: an item, a flag,
     * two callbacks and a modifier. The variant passed must be one whose case reads this layout,
     * otherwise the casts in invoke throw ClassCastException.
     */
    public ComposeDispatchLambda(Object obj, boolean flag, Function0 action, Function0 secondAction, Modifier modifier, int changed, int defaults, int variant) {
        this.variant = variant;
        this.firstArg = obj;
        this.arg1 = flag;
        this.arg2 = action;
        this.arg3 = secondAction;
        this.arg4 = modifier;
        this.arg5 = changed;
        this.arg6 = defaults;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                // The Integer cast above only checks the argument type, and a null argument
                // throws; its value is unused. Restart helpers receive the raw changed mask,
                // unlike cases 2 to 4, which adjust it here.
                return SelectionLists.restartSelectionList((List) this.firstArg, (String) this.arg2, this.arg1, (Function1) this.arg3, (Function1) this.arg4, composer, this.arg5, this.arg6);
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                return IconLabelButtons.restartIconLabelButton((ImageVector) this.firstArg, (String) this.arg2, (Function0) this.arg3, this.arg1, (Modifier) this.arg4, composer2, this.arg5, this.arg6);
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Sets the lowest bit before updateChangedFlags; for example a stored mask of 4 is
                // passed in as 5.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.arg5 | 1);
                TrendingChipKt.TrendingChip_M8YrEPQ((String) this.arg2, this.arg1, (Function0) this.firstArg, (Modifier) this.arg3, (Color) this.arg4, composer3, updateChangedFlags, this.arg6);
                return Unit.INSTANCE;
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.arg5 | 1);
                VideoChannelRowKt.VideoChannelRow((YoutubeChannel) this.firstArg, this.arg1, (Function0) this.arg2, (Function0) this.arg3, (Modifier) this.arg4, composer4, updateChangedFlags2, this.arg6);
                return Unit.INSTANCE;
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).intValue();
                int updateChangedFlags3 = RecomposeScopeImplKt.updateChangedFlags(this.arg5 | 1);
                // Call order differs from the constructor's: the callback precedes the modifier,
                // and the flag and the string follow them.
                TrendingCategoryCardKt.TrendingCategoryListCardOutlined((Category) this.firstArg, (Function0) this.arg3, (Modifier) this.arg4, this.arg1, (String) this.arg2, composer5, updateChangedFlags3, this.arg6);
                return Unit.INSTANCE;
            // Any variant outside 0 to 4, including negatives, lands here and renders a
            // continue-watching card.
            default:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).getClass();
                return ContinueWatchingCards.restartContinueWatchingCard((ContinueWatchingEntry) this.firstArg, this.arg1, (Function0) this.arg2, (Function0) this.arg3, (Modifier) this.arg4, composer6, this.arg5, this.arg6);
        }
    }

    /**
     * The typed constructors fix the variant themselves, so each one's slot layout always matches
     * the case that reads it.
     */
    public ComposeDispatchLambda(Category category, Function0 action, Modifier modifier, boolean flag, String str, int changed, int defaults) {
        this.variant = 4;
        this.firstArg = category;
        this.arg3 = action;
        this.arg4 = modifier;
        this.arg1 = flag;
        this.arg2 = str;
        this.arg5 = changed;
        this.arg6 = defaults;
    }

    public ComposeDispatchLambda(ImageVector imageVector, String str, Function0 action, boolean flag, Modifier modifier, int changed, int defaults) {
        this.variant = 1;
        this.firstArg = imageVector;
        this.arg2 = str;
        this.arg3 = action;
        this.arg1 = flag;
        this.arg4 = modifier;
        this.arg5 = changed;
        this.arg6 = defaults;
    }

    public ComposeDispatchLambda(String str, boolean flag, Function0 action, Modifier modifier, Color color, int changed, int defaults) {
        this.variant = 2;
        this.arg2 = str;
        this.arg1 = flag;
        this.firstArg = action;
        this.arg3 = modifier;
        this.arg4 = color;
        this.arg5 = changed;
        this.arg6 = defaults;
    }

    public ComposeDispatchLambda(List list, String str, boolean flag, Function1 first, Function1 second, int changed, int defaults) {
        this.variant = 0;
        this.firstArg = list;
        this.arg2 = str;
        this.arg1 = flag;
        this.arg3 = first;
        this.arg4 = second;
        this.arg5 = changed;
        this.arg6 = defaults;
    }
}
