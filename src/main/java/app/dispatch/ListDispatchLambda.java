/*
 * Shared restart lambda for list composables that take only a list and an item-click callback,
 * picked by variant. The constructor stores the items, the callback and the changed mask once, and
 * each invoke re-runs the selected composable with them. Variants 0 to 5 and the default go
 * through restart helpers that receive the raw mask and return their own result. Variants 6 and 7
 * call ImageResultsRow directly with an adjusted mask and return Unit.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import app.browse.BrowseGrids;
import app.browse.BrowseSections;
import app.chat.RejectedDialogKt;
import app.presentation.movie.MovieLists;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ListDispatchLambda implements Function2 {
    // Selects which composable this lambda restarts.
    public final int variant;
    public final List items;
    public final Function1 onItemClick;
    /**
     * Changed mask recorded when the lambda was created and reused on every restart.
     */
    public final int changedFlags;

    public ListDispatchLambda(List list, Function1 onItemClick, int changed, int variant) {
        this.variant = variant;
        this.items = list;
        this.onItemClick = onItemClick;
        this.changedFlags = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick = this.onItemClick;
                int changed = this.changedFlags;
                // The Integer cast above only checks the argument type, and a null argument
                // throws; whatever the helper returns is passed straight back.
                return SelectionLists.restartItemList(this.items, onClick, composer, changed);
            case 1:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick2 = this.onItemClick;
                int changed2 = this.changedFlags;
                return ResultLists.restartResultList(this.items, onClick2, composer2, changed2);
            case 2:
                Composer composer3 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick3 = this.onItemClick;
                int changed3 = this.changedFlags;
                return ResultLists.restartResultGrid(this.items, onClick3, composer3, changed3);
            case 3:
                Composer composer4 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick4 = this.onItemClick;
                int changed4 = this.changedFlags;
                return ResultLists.restartResultRow(this.items, onClick4, composer4, changed4);
            case 4:
                Composer composer5 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick5 = this.onItemClick;
                int changed5 = this.changedFlags;
                return BrowseSections.restartSectionList(this.items, onClick5, composer5, changed5);
            case 5:
                Composer composer6 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick6 = this.onItemClick;
                int changed6 = this.changedFlags;
                return BrowseGrids.restartGrid(this.items, onClick6, composer6, changed6);
            case 6:
                Composer composer7 = (Composer) obj;
                ((Integer) obj2).intValue();
                // Sets bit 0 before updateChangedFlags; with changedFlags 0 the value passed in is
                // 1.
                int iUpdateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                RejectedDialogKt.ImageResultsRow(this.items, this.onItemClick, composer7, iUpdateChangedFlags);
                return Unit.INSTANCE;
            case 7:
                Composer composer8 = (Composer) obj;
                ((Integer) obj2).intValue();
                int iUpdateChangedFlags2 = RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1);
                RejectedDialogKt.ImageResultsRow(this.items, this.onItemClick, composer8, iUpdateChangedFlags2);
                return Unit.INSTANCE;
            // Variant 8 and any value outside 0 to 7, including negatives, renders the movie list.
            default:
                Composer composer9 = (Composer) obj;
                ((Integer) obj2).getClass();
                Function1 onClick7 = this.onItemClick;
                int changed7 = this.changedFlags;
                return MovieLists.restartMovieList(this.items, onClick7, composer9, changed7);
        }
    }
}
