/*
 * Suspend lambda that updates the watch history stored as JSON under WatchHistoryStore.historyKey
 * in a MutablePreferences edit. It parses the stored history into a mutable list and removes every
 * element matched by an EntryPredicate built from the new entry and 15. It then inserts the entry
 * at the head, trims the list to 50 and writes the JSON back through the store's historyAdapter.
 * create copies store and entry into a new instance that holds the preferences as receiver, and
 * invoke runs that copy at once.
 */
package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.dto.YoutubeVideo;
import com.albelia.app.data.local.WatchHistoryStore;

import app.dispatch.EntryPredicate;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Suspend lambda that puts an entry at the head of the stored watch history,
 * dropping matching older entries and keeping at most 50.
 */
public final class InsertWatchHistoryLambda extends SuspendLambda implements Function2<Object, Object, Object> {

    public final WatchHistoryStore store;

    public final YoutubeVideo entry;

    /**
     * Set only by create; invokeSuspend needs it to be a MutablePreferences.
     */
    public Object receiver;

    public InsertWatchHistoryLambda(WatchHistoryStore store, YoutubeVideo entry, Continuation cont) {
        super(2, cont);
        this.store = store;
        this.entry = entry;
    }

    @Override
    public Continuation create(Object value, Continuation cont) {
        InsertWatchHistoryLambda lambda = new InsertWatchHistoryLambda(store, entry, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((InsertWatchHistoryLambda) create((MutablePreferences) synthetic, (Continuation) suspend)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        Preferences.Key historyKey = WatchHistoryStore.historyKey;
        // Preferences.get returns null when the key has never been written, and that null is
        // passed to parseHistory as is.
        String existingJson = (String) preferences.get(historyKey);
        // Copied into a mutable list so that the removal, the insert and the trim can edit it
        // whatever list type parseHistory returns.
        List<YoutubeVideo> list = CollectionsKt.toMutableList(
                store.parseHistory(existingJson));
        CollectionsKt.removeAll(list, new EntryPredicate(entry, 15));
        // The insert comes after the removal, so the entry just added is not itself tested by the
        // predicate.
        list.add(0, entry);
        // Example: 50 stored entries with no match become 51 after the insert, and subList(50,
        // 51).clear() drops the last (oldest) one, leaving 50 with the new entry first. If one
        // older match was removed, the list is back at 50 and nothing is cut.
        if (list.size() > 50) {
            list.subList(50, list.size()).clear();
        }
        preferences.set(historyKey, store.historyAdapter.toJson(list));
        return Unit.INSTANCE;
    }
}
