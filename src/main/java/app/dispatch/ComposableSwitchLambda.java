/*
 * Packs many composable calls into one Function2 class: a kind code picks the target, and three
 * untyped slots, data, extra and onAction, hold that target's arguments, with their meaning
 * changing per kind. Five constructors fill the slots in different orders, two of them fixing the
 * kind themselves. invoke casts the slots back to the types the chosen target expects, so a slot
 * of the wrong type fails there with ClassCastException, not at construction. Helpers named
 * recompose... receive changed and defaults untouched, while direct composable calls get
 * updateChangedFlags(changed | 1).
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavController;

import app.catalog.Featured;
import app.catalog.LiveEvent;
import app.data.cache.ContinueWatchingEntry;
import com.albelia.app.data.dto.GenreData;
import com.albelia.app.data.dto.MusicData;
import com.albelia.app.data.dto.SearchCategoryDto;
import com.albelia.app.data.dto.SearchChannelDto;
import com.albelia.app.data.dto.SearchEventDto;
import com.albelia.app.data.dto.SearchFeaturedDto;
import com.albelia.app.data.dto.SourceDto;
import com.albelia.app.data.dto.StaffSubjectItem;
import com.albelia.app.notifications.WhatsAppSettingsScreens;
import com.albelia.app.presentation.ai.AiUsageViewModel;
import com.albelia.app.presentation.movie.ContinueWatchingCards;
import com.albelia.app.presentation.movie.MyShortsListScreens;
import com.albelia.app.presentation.movie.MyShortsListViewModel;
import com.albelia.app.presentation.movie.StaffSubjectItems;
import com.albelia.app.presentation.movie.WatchHistoryScreens;
import com.albelia.app.presentation.movie.WatchHistoryViewModel;
import com.albelia.app.presentation.navigation.BottomNavBarKt;
import com.albelia.app.presentation.navigation.NavConfigViewModel;
import com.albelia.app.presentation.passcode_details.PasscodeDetailsViewModel;
import com.albelia.app.presentation.settings.WhatsAppSettingsViewModel;
import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;
import com.albelia.app.ui.miniplayer.EventCards;
import com.albelia.app.ui.miniplayer.FeaturedItemCards;
import com.albelia.app.ui.miniplayer.SearchCategoryCards;
import com.albelia.app.ui.miniplayer.SearchChannelItems;
import com.albelia.app.ui.miniplayer.SearchEventItems;
import com.albelia.app.ui.miniplayer.SearchFeaturedCards;
import com.albelia.app.ui.miniplayer.SourceItems;
import com.albelia.app.ui.shimmer.SwipeableSongRows;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposableSwitchLambda implements Function2 {
    /**
     * Selects the switch branch; 0 to 22 have their own branches, and any other value, negatives
     * included, reaches the default WatchHistoryScreen call.
     */
    public final int kind;
    /**
     * Declared as Object because it holds a V3.a_2 callback for most kinds but a Modifier for kind
     * 6.
     */
    public final Object onAction;
    public final Object data;
    public final Object extra;
    /**
     * changed and defaults are the caller's composition bit masks, replayed on every invocation;
     * branches that call a composable directly adjust changed first, the rest pass it as stored.
     */
    public final int changed;
    public final int defaults;

    /**
     * Stores data, extra and onAction as given; it differs from the third constructor only in
     * where onAction sits in the parameter list, and both leave the kind to the caller, so the
     * branch casts decide what the slots must hold.
     */
    public ComposableSwitchLambda(Object data, Object extra, V3.a_2 onAction, int changed, int defaults, int kind) {
        this.kind = kind;
        this.data = data;
        this.extra = extra;
        this.onAction = onAction;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes kind 6: the first String goes to extra and the second to data, matching
     * AudioOnlyDesign's argument order, and the Modifier is parked in onAction.
     */
    public ComposableSwitchLambda(String extra, String data, Modifier modifier, int changed, int defaults) {
        this.kind = 6;
        this.extra = extra;
        this.data = data;
        this.onAction = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public ComposableSwitchLambda(Object data, V3.a_2 onAction, Object extra, int changed, int defaults, int kind) {
        this.kind = kind;
        this.data = data;
        this.onAction = onAction;
        this.extra = extra;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Fixes kind 8; the title goes to extra and the Modifier to data, the reverse of the layout
     * kinds 13 to 19 expect, matching the casts in case 8.
     */
    public ComposableSwitchLambda(String text, V3.a_2 onAction, Modifier modifier, int changed, int defaults) {
        this.kind = 8;
        this.extra = text;
        this.onAction = onAction;
        this.data = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Layout for screen-style kinds such as 5, 7, 12 and 21: two callbacks in onAction and data
     * and a view model in extra, which each branch casts to its own concrete view model type.
     */
    public ComposableSwitchLambda(V3.a_2 onAction, F3.i_2 function, androidx.lifecycle.h0_2 viewModel, int changed, int defaults, int kind) {
        this.kind = kind;
        this.onAction = onAction;
        this.data = function;
        this.extra = viewModel;
        this.changed = changed;
        this.defaults = defaults;
    }

    @Override // Function2
    public final Object invoke(Object composerObj, Object flagsObj) {
        // Each branch re-reads and casts the fields on every call; nothing is cached between
        // calls, so one instance can serve every recomposition.
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                int defaults = this.defaults;
                MusicData musicData = (MusicData) this.data;
                String text = (String) this.extra;
                // The helper's return value becomes invoke's result as is, while the direct-call
                // branches return Unit.INSTANCE.
                return MusicItems.recomposeMusicItem(musicData, text, (V3.a_2) this.onAction, composer, changed, defaults);
            }
            case 1: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                return MusicCards.recomposeGenreCard((GenreData) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, this.changed, this.defaults);
            }
            case 2: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                return MusicCards.recomposeMusicCard((MusicData) this.data, (Modifier) this.extra, (V3.a_2) this.onAction, composer, this.changed, this.defaults);
            }
            case 3: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                return MusicActions.recomposeMusicActions((MusicData) this.data, (V3.a_2) this.onAction, (V3.a_2) this.extra, composer, this.changed, this.defaults);
            }
            case 4: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // Direct composable call: changed | 1 sets the lowest bit before
                // updateChangedFlags, so a stored changed of 6 is sent as updateChangedFlags(7)
                // and 0 as updateChangedFlags(1); defaults passes as stored.
                SwipeableSongRows.SwipeableSongRow((Modifier) this.data, (V3.a_2) this.onAction, (Function2) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // data holds the second callback here, and extra must be a
                // PasscodeDetailsViewModel or the cast fails.
                passcode.PasscodeDetailsScreens.PasscodeDetailsScreen((V3.a_2) this.onAction, (V3.a_2) this.data, (PasscodeDetailsViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 6: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // The strings come from extra and then data, and the Modifier from onAction, the
                // layout the kind-6 constructor produces.
                audio.AudioOnlyDesigns.AudioOnlyDesign((String) this.extra, (String) this.data, (Modifier) this.onAction, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 7: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                WhatsAppSettingsScreens.WhatsAppSettingsScreen((V3.a_2) this.onAction, (V3.a_2) this.data, (WhatsAppSettingsViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 8: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                // Text sits in extra and the Modifier in data here, as the kind-8 constructor
                // stores them.
                return screens.TitledActions.recomposeTitledAction((String) this.extra, (V3.a_2) this.onAction, (Modifier) this.data, composer, this.changed, this.defaults);
            }
            case 9: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                playlist.YoutubePlaylistScreens.YoutubePlaylistScreen((V3.a_2) this.onAction, (V3.l_2) this.data, (YoutubePlaylistViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 10: {
                Composer composer = (Composer) composerObj;
                // Unlike every other branch, the boxed flag value is read and forwarded as the
                // last argument, after the composer, with changed and defaults placed before it.
                int flags = ((Integer) flagsObj).intValue();
                int changed = this.changed;
                int defaults = this.defaults;
                return BottomNavBarKt.recomposeBottomNavBar((NavController) this.data, (NavConfigViewModel) this.extra, (V3.a_2) this.onAction, changed, defaults, composer, flags);
            }
            case 11: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                // Argument order follows kind 2: data, then extra as a Modifier, then onAction.
                return assistant.AssistantItemCards.recomposeItemCard((assistant.AssistantItem) this.data, (Modifier) this.extra, (V3.a_2) this.onAction, composer, this.changed, this.defaults);
            }
            case 12: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                assistant.AiUsageScreens.AiUsageScreen((V3.a_2) this.onAction, (V3.a_2) this.data, (AiUsageViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 13: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // Kinds 13 to 19 share one shape: a domain item in data, a click callback in
                // onAction and a Modifier in extra, each sent to its own card or item composable.
                EventCards.EventCard((LiveEvent) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 14: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                FeaturedItemCards.FeaturedItemCard((Featured) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 15: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                SearchCategoryCards.SearchCategoryCard((SearchCategoryDto) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 16: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                SearchChannelItems.SearchChannelItem((SearchChannelDto) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 17: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                SearchEventItems.SearchEventItem((SearchEventDto) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 18: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                SearchFeaturedCards.SearchFeaturedCard((SearchFeaturedDto) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 19: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                SourceItems.SourceItem((SourceDto) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 20: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                // Same slot shape as kinds 13 to 19, but through a recompose helper, so changed
                // and defaults pass unaltered.
                return ContinueWatchingCards.recomposeContinueWatchingCard((ContinueWatchingEntry) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, this.changed, this.defaults);
            }
            case 21: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                // data must hold a V3.q_2 here, unlike the V3.a_2 second callback of kinds 5, 7
                // and 12.
                MyShortsListScreens.MyShortsListScreen((V3.a_2) this.onAction, (V3.q_2) this.data, (MyShortsListViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
            case 22: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                return StaffSubjectItems.recomposeStaffSubjectItem((StaffSubjectItem) this.data, (V3.a_2) this.onAction, (Modifier) this.extra, composer, this.changed, this.defaults);
            }
            // Catches every kind outside 0 to 22, so an unexpected kind lands here and then fails
            // on the WatchHistoryViewModel or Function2 cast if the slots hold other types.
            default: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                WatchHistoryScreens.WatchHistoryScreen((V3.a_2) this.onAction, (Function2) this.data, (WatchHistoryViewModel) this.extra, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1), this.defaults);
                return Unit.INSTANCE;
            }
        }
    }
}
