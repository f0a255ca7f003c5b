/*
 * Narrows each list of StatusItem that reaches this collector by item type and re-emits the kept
 * items to the downstream collector as a success. emit reads the incoming value through
 * ResultForwarders: with no throwable it takes the list and builds a fresh one in the original
 * order. Only the two flags fixed at construction decide what is kept, and nothing changes between
 * calls.
 */
package app.status.work;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlinx.coroutines.flow.FlowCollector;

import app.catalog.StatusItem;

// Forwards only the items whose kind is enabled; a failure is passed on unchanged.
public final class ItemKindFilter implements FlowCollector {

    public final FlowCollector downstream;

    /**
     * keepKindZero decides items whose type ordinal is 0, and keepKindOne decides those with
     * ordinal 1.
     */
    public final boolean keepKindZero;

    public final boolean keepKindOne;

    public ItemKindFilter(FlowCollector downstream, boolean keepKindZero, boolean keepKindOne) {
        this.downstream = downstream;
        this.keepKindZero = keepKindZero;
        this.keepKindOne = keepKindOne;
    }

    @Override
    public final Object emit(java.lang.Object value, Continuation continuation) {
        Throwable throwable = ResultForwarders.exceptionOrNull(value);
        FlowCollector next = downstream;
        if (throwable == null) {
            Iterable data = (List<StatusItem>)ResultForwarders.getOrNull(value);
            Collection bucket = new ArrayList();
            for (Object element : data) {
                java.lang.Object item = element;
                boolean keep;
                int ordinal = ((StatusItem) item).getType().ordinal();
                // Any ordinal other than 0 or 1 throws NoWhenBranchMatchedException, which aborts
                // the whole emit and sends nothing downstream.
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw new NoWhenBranchMatchedException();
                    }
                    keep = this.keepKindOne;
                } else {
                    keep = this.keepKindZero;
                }
                if (keep) {
                    bucket.add(item);
                }
            }
            // A new list is always sent, even when empty; for example, with both flags false every
            // success becomes an empty list.
            Object result = next.emit(ResultForwarders.success(bucket), continuation);
            // The same continuation is handed straight through, so if downstream suspends, its
            // marker is returned to the caller as is; otherwise emit finishes with Unit.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            Object result = next.emit(ResultForwarders.failure(throwable), continuation);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
