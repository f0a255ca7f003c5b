/*
 * Runs as a launched effect body. create clones it with the same state and callback, and invoke
 * runs the clone at once with Unit. The check then uses whatever value the state holds at that
 * moment.
 */
package payments;

import androidx.compose.runtime.State;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * One-shot effect that calls onChanged when the current payment state holds a transaction (a
 * mobile-money payment under way); with none it does nothing.
 */
public final class StateChangeCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final State state;
    public final Function0 onChanged;

    /**
     * Arguments come in as continuation, callback, state, which differs from the field order.
     */
    public StateChangeCoroutine(Continuation continuation, Function0 function0, State state) {
        super(2, continuation);
        this.state = state;
        this.onChanged = function0;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StateChangeCoroutine(continuation, this.onChanged, this.state);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((StateChangeCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(obj);
        // The state must hold a PaymentState, or the cast throws. The value is read only once, so
        // a later change is seen only on a new launch.
        if (((PaymentState) this.state.getValue()).getCurrentTransaction() != null) {
            this.onChanged.invoke();
        }
        return Unit.INSTANCE;
    }
}
