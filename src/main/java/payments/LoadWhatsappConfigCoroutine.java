/*
 * Coroutine body that asks the payment view model to load its support configuration once when
 * launched. create builds a fresh instance bound to the same view model for each start. invoke
 * runs that instance at once with Unit, and the body finishes without suspending.
 */
package payments;

import com.albelia.app.presentation.payments.PaymentViewModel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class LoadWhatsappConfigCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PaymentViewModel viewModel;

    public LoadWhatsappConfigCoroutine(PaymentViewModel paymentViewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = paymentViewModel;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadWhatsappConfigCoroutine(this.viewModel, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadWhatsappConfigCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the coroutine was resumed with a failure, so the load call runs only after a
        // successful start.
        ResultKt.throwOnFailure(obj);
        this.viewModel.loadWhatsappSupportConfig();
        return Unit.INSTANCE;
    }
}
