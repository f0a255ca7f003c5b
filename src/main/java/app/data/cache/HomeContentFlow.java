/*
 * Flow that re-emits an upstream flow through a HomeContentCacheCollector. collect wraps the
 * downstream collector together with the HomeContentCache and a variant index, then collects the
 * upstream flow with that wrapper. The five switch arms differ only in the index they pass.
 */
package app.data.cache;

import com.albelia.app.data.local.HomeContentCache;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class HomeContentFlow implements Flow {
    // Selects which mapping the created collector applies.
    public final int variant;
    public final Flow $this_unsafeTransform$inlined;
    public final HomeContentCache $this_getFeaturedCached$inlined;

    /**
     * Arguments arrive as upstream flow, cache and variant. The fields are final and only read
     * afterwards, so one instance can be collected any number of times.
     */
    public HomeContentFlow(Flow flow, HomeContentCache homeContentCache, int i) {
        this.variant = i;
        this.$this_unsafeTransform$inlined = flow;
        this.$this_getFeaturedCached$inlined = homeContentCache;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // Variants 0 to 3 pass through unchanged. Any other value, such as 5 or -1, falls to
        // default and becomes 4.
        switch (this.variant) {
            case 0: {
                Object objCollect = this.$this_unsafeTransform$inlined.collect(new HomeContentCacheCollector(flowCollector, this.$this_getFeaturedCached$inlined, 0), continuation);
                // If the upstream collect suspends, COROUTINE_SUSPENDED is returned as is so the
                // caller suspends too. Any finished result is replaced by Unit.INSTANCE.
                return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
            }
            case 1: {
                Object objCollect = this.$this_unsafeTransform$inlined.collect(new HomeContentCacheCollector(flowCollector, this.$this_getFeaturedCached$inlined, 1), continuation);
                return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
            }
            case 2: {
                Object objCollect = this.$this_unsafeTransform$inlined.collect(new HomeContentCacheCollector(flowCollector, this.$this_getFeaturedCached$inlined, 2), continuation);
                return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
            }
            case 3: {
                Object objCollect = this.$this_unsafeTransform$inlined.collect(new HomeContentCacheCollector(flowCollector, this.$this_getFeaturedCached$inlined, 3), continuation);
                return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
            }
            default: {
                Object objCollect = this.$this_unsafeTransform$inlined.collect(new HomeContentCacheCollector(flowCollector, this.$this_getFeaturedCached$inlined, 4), continuation);
                return objCollect == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? objCollect : Unit.INSTANCE;
            }
        }
    }
}
