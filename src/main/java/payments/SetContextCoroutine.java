/*
 * Coroutine body that hands a stored payment context to the view model once it is launched. It
 * never suspends, so it finishes in a single step.
 */
package payments;

import com.albelia.app.presentation.payments.PaymentViewModel;

import app.catalog.PaymentContext;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SetContextCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PaymentViewModel viewModel;
    public final PaymentContext context;

    public SetContextCoroutine(PaymentViewModel paymentViewModel, PaymentContext paymentContext, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
        this.context = paymentContext;
    }

    /**
     * Each start gets a new instance carrying the same view model and context, so one template can
     * be launched more than once.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetContextCoroutine(this.viewModel, this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetContextCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Throws the failure if the coroutine was resumed with one, so setContext runs only on a
        // successful start.
        ResultKt.throwOnFailure(obj);
        this.viewModel.setContext(this.context);
        return Unit.INSTANCE;
    }
}
