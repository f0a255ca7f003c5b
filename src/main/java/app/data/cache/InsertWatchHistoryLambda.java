package app.data.cache;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import com.albelia.app.data.local.WatchHistoryStore;

import app.dispatch.EntryPredicate;

import java.util.List;

/**
 * Suspend lambda that puts an entry at the head of the stored watch history,
 * dropping matching older entries and keeping at most 50.
 */
public final class InsertWatchHistoryLambda extends M3.m_2 implements V3.p_2 {

    public final WatchHistoryStore store;

    public final WatchHistoryEntry entry;

    public Object receiver;

    public InsertWatchHistoryLambda(WatchHistoryStore store, WatchHistoryEntry entry, K3.d_2 cont) {
        super(2, cont);
        this.store = store;
        this.entry = entry;
    }

    @Override
    public K3.d_2 create(Object value, K3.d_2 cont) {
        InsertWatchHistoryLambda lambda = new InsertWatchHistoryLambda(store, entry, cont);
        lambda.receiver = value;
        return lambda;
    }

    @Override
    public Object invoke(Object synthetic, Object suspend) {
        return ((InsertWatchHistoryLambda) create((MutablePreferences) synthetic, (K3.d_2) suspend)).invokeSuspend(F3.Y_2.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        L3.e_2.getCOROUTINE_SUSPENDED();
        F3.A_2.throwOnFailure(result);
        MutablePreferences preferences = (MutablePreferences) receiver;
        Preferences.Key historyKey = WatchHistoryStore.historyKey;
        // The stored JSON may be missing; parseHistory receives whatever the key holds, including
        // null.
        String existingJson = (String) preferences.get(historyKey);
        List<WatchHistoryEntry> list = G3.U_2.toMutableList(
                store.parseHistory(existingJson));
        // Matching entries are removed before the insert, so re-adding an entry moves it to the
        // front instead of adding a copy.
        G3.P_2.removeAll(list, new EntryPredicate(entry, 15));
        list.add(0, entry);
        // The cap is applied after the insert, so the new entry always stays and the oldest are
        // dropped; 51 entries become 50.
        if (list.size() > 50) {
            list.subList(50, list.size()).clear();
        }
        // The whole list is written back under the key it was read from.
        preferences.set(historyKey, store.historyAdapter.toJson(list));
        return F3.Y_2.INSTANCE;
    }
}
