/*
 * Flow that collects its source through a SearchCollector wrapped around the downstream collector,
 * with a mode number chosen from kind. Kind 0 gives mode 1, kind 1 gives mode 2, and any other
 * kind gives mode 4. The three branches differ only in that number.
 */
package app.data.cache;

import app.search.ui.SearchCollector;

/**
 * Flow that collects the source flow through a {@link SearchCollector}
 * whose mode depends on {@code kind}.
 */
public final class ContinueFlowOperator implements k4.h_2 {

    public final int kind;

    public final k4.h_2 source;

    public ContinueFlowOperator(k4.h_2 source, int kind) {
        super();
        this.kind = kind;
        this.source = source;
    }

    @Override
    public Object collect(k4.i_2 collector, K3.d_2 suspend) {
        switch (kind) {
            case 0: {
                SearchCollector wrapper = new SearchCollector(collector, 1);
                Object result = source.collect(wrapper, suspend);
                // When the source returns the getCOROUTINE_SUSPENDED marker, the marker is passed
                // up unchanged so the caller suspends too. Any other result is replaced by
                // F3.Y_2.INSTANCE.
                return result != L3.e_2.getCOROUTINE_SUSPENDED() ? F3.Y_2.INSTANCE : result;
            }
            case 1: {
                SearchCollector wrapper = new SearchCollector(collector, 2);
                Object result = source.collect(wrapper, suspend);
                return result != L3.e_2.getCOROUTINE_SUSPENDED() ? F3.Y_2.INSTANCE : result;
            }
            // Kinds other than 0 and 1, negative ones included, take this branch.
            default: {
                SearchCollector wrapper = new SearchCollector(collector, 4);
                Object result = source.collect(wrapper, suspend);
                return result != L3.e_2.getCOROUTINE_SUSPENDED() ? F3.Y_2.INSTANCE : result;
            }
        }
    }
}
