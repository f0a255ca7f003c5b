/*
 * Click callback that posts PaymentEvent.INSTANCE to the payment view model and then runs
 * onSuccess.
 */
package payments;

import com.albelia.app.presentation.payments.PaymentViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PaymentEventCallback implements Function0 {
    public final int variant;
    public final Function0 onSuccess;
    public final PaymentViewModel viewModel;

    public PaymentEventCallback(PaymentViewModel paymentViewModel, Function0 function0, int i) {
        this.variant = i;
        this.viewModel = paymentViewModel;
        this.onSuccess = function0;
    }

    @Override
    public final Object invoke() {
        // Either variant does the same work. The event is always sent before onSuccess is called,
        // so the view model sees it first. onSuccess must be non-null, since it is invoked without
        // a check.
        switch (this.variant) {
            case 0:
                this.viewModel.onEvent(PaymentEvent.INSTANCE);
                this.onSuccess.invoke();
                return Unit.INSTANCE;
            default:
                this.viewModel.onEvent(PaymentEvent.INSTANCE);
                this.onSuccess.invoke();
                return Unit.INSTANCE;
        }
    }
}
