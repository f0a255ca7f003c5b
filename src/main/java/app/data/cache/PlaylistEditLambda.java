package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.YoutubePlaylistStore;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * DataStore edit block. It appends one playlist entry to the JSON list stored under PLAYLISTS_KEY.
 */
public final class PlaylistEditLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object L$0;
    public final YoutubePlaylistStore this$0;
    public final YoutubePlaylistStore.Playlist $item;

    public PlaylistEditLambda(YoutubePlaylistStore youtubePlaylistStore, YoutubePlaylistStore.Playlist playlistEntry, Continuation continuation) {
        super(2, continuation);
        this.this$0 = youtubePlaylistStore;
        this.$item = playlistEntry;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PlaylistEditLambda playlistEditLambda = new PlaylistEditLambda(this.this$0, this.$item, continuation);
        playlistEditLambda.L$0 = obj;
        return playlistEditLambda;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is the MutablePreferences that DataStore passes into the edit. The
        // cast fails if anything else is given.
        return ((PlaylistEditLambda) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.L$0;
        YoutubePlaylistStore youtubePlaylistStore = this.this$0;
        Preferences.Key key = YoutubePlaylistStore.PLAYLISTS_KEY;
        Preferences.Key key2 = YoutubePlaylistStore.PLAYLISTS_KEY;
        // The current list is read, the item is appended, and the whole list is written back. No
        // duplicate check is made, so adding the same entry twice stores it twice. An absent value
        // is passed to decodePlaylists as null.
        mutablePreferences.set(key2, youtubePlaylistStore.gson.toJson(CollectionsKt.plus(this.this$0.decodePlaylists((String) mutablePreferences.get(key2)), this.$item)));
        return Unit.INSTANCE;
    }
}
