/*
 * Captures a list, two padding floats, a selection callback, an enabled flag and the composition
 * masks, and replays them into MusicCards.recomposeCardList each time it is invoked.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

import java.util.List;

public final class ListLayoutLambda implements Function2 {
    public final List items;
    public final float startPadding;
    public final float endPadding;
    public final V3.l_2 onSelect;
    public final boolean enabled;
    public final int changed;
    public final int defaults;

    public ListLayoutLambda(List items, float startPadding, float endPadding, V3.l_2 onSelect, boolean enabled, int changed, int defaults) {
        this.items = items;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
        this.onSelect = onSelect;
        this.enabled = enabled;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // Function2
    public final Object invoke(Object composerObj, Object flagsObj) {
        Composer composer = (Composer) composerObj;
        ((Integer) flagsObj).getClass();
        int changed = this.changed;
        int defaults = this.defaults;
        return MusicCards.recomposeCardList(this.items, this.startPadding, this.endPadding, this.onSelect, this.enabled, composer, changed, defaults);
    }
}
