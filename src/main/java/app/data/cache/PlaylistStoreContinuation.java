/*
 * Resume state for YoutubePlaylistStore.addEntry, carrying a Playlist in flowState alongside
 * result and stateBits. invokeSuspend keeps the resume value, sets the sign bit of stateBits and
 * re-enters addEntry with a null entry and itself.
 */
package app.data.cache;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.albelia.app.data.local.YoutubePlaylistStore;

public final class PlaylistStoreContinuation extends ContinuationImpl {
    public YoutubePlaylistStore.Playlist flowState;
    public Object result;
    public int stateBits;
    public final YoutubePlaylistStore this$0;

    public PlaylistStoreContinuation(YoutubePlaylistStore youtubePlaylistStore, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.this$0 = youtubePlaylistStore;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateBits |= Integer.MIN_VALUE;
        return this.this$0.addEntry(null, this);
    }
}
