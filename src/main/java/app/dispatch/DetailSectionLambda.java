/*
 * Routes six composable calls through one Function2: kind selects the target, and the data, flag
 * and callback slots carry its arguments, with callback holding a Modifier for kind 3 and data
 * holding a Modifier or list for kinds 2 and 4. Four constructors fill the slots, three of them
 * fixing the kind. Five branches forward changed and defaults unchanged to recompose helpers; only
 * kind 4 calls a composable directly with adjusted flags.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.albelia.app.data.dto.MusicData;
import com.albelia.app.data.dto.ReelComment;
import com.albelia.app.data.dto.SeriesDetailData;
import com.albelia.app.presentation.movie.SeriesDetailSections;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class DetailSectionLambda implements Function2 {
    /**
     * 0 to 4 have branches; any other value falls to the series-header default.
     */
    public final int kind;
    public final Object data;
    public final int changed;
    public final boolean flag;
    public final Object callback;
    public final int defaults;

    /**
     * The only constructor that leaves kind to the caller, so kinds 0, 3 and any default kind can
     * only come from here.
     */
    public DetailSectionLambda(Object data, boolean flag, Object callback, int changed, int defaults, int kind) {
        this.kind = kind;
        this.data = data;
        this.flag = flag;
        this.callback = callback;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes kind 2; the Modifier lands in data, which case 2 casts back.
     */
    public DetailSectionLambda(boolean flag, V3.a_2 callback, Modifier modifier, int changed, int defaults) {
        this.kind = 2;
        this.flag = flag;
        this.callback = callback;
        this.data = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public DetailSectionLambda(List list, V3.l_2 callback, boolean flag, int changed, int defaults) {
        this.kind = 4;
        this.data = list;
        this.callback = callback;
        this.flag = flag;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes kind 1; its parameters start with changed and defaults, unlike every other constructor
     * here, so swapped int arguments compile silently.
     */
    public DetailSectionLambda(int changed, int defaults, V3.a_2 callback, MusicData musicData, boolean flag) {
        this.kind = 1;
        this.data = musicData;
        this.changed = changed;
        this.flag = flag;
        this.callback = callback;
        this.defaults = defaults;
    }

    @Override // Function2
    public final Object invoke(Object composerObj, Object flagsObj) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                int defaults = this.defaults;
                String text = (String) this.data;
                boolean flag = this.flag;
                return MusicItems.recomposeToggleItem(text, flag, (V3.a_2) this.callback, composer, changed, defaults);
            }
            case 1: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                MusicData musicData = (MusicData) this.data;
                int changed = this.changed;
                boolean flag = this.flag;
                V3.a_2 callback = (V3.a_2) this.callback;
                int defaults = this.defaults;
                // changed goes second here, between the item and the flag, not after the composer
                // as in the other helpers.
                return MusicRows.recomposeMusicRow(musicData, changed, flag, callback, composer, defaults);
            }
            case 2: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                boolean flag = this.flag;
                V3.a_2 callback = (V3.a_2) this.callback;
                return audio.ToggleControls.recomposeToggle(flag, callback, (Modifier) this.data, composer, this.changed, this.defaults);
            }
            case 3: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                // callback is cast to Modifier in this branch, so the instance needs the generic
                // constructor with a Modifier as its third argument.
                return reels.ReelCommentItems.recomposeCommentItem((ReelComment) this.data, this.flag, (Modifier) this.callback, composer, this.changed, this.defaults);
            }
            case 4: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // The list and its selection callback come from the kind-4 constructor; changed |
                // 1 passes through updateChangedFlags, so a stored 0 is sent as
                // updateChangedFlags(1).
                SeriesDetailSections.RelatedSection((List) this.data, (V3.l_2) this.callback, this.flag, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            // Reached for any kind other than 0 to 4; data must then be a SeriesDetailData.
            default: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                int defaults = this.defaults;
                return SeriesDetailSections.recomposeSeriesHeader((SeriesDetailData) this.data, this.flag, (V3.a_2) this.callback, composer, changed, defaults);
            }
        }
    }
}
