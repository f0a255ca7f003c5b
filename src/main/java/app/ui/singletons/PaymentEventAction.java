package app.ui.singletons;

import com.albelia.app.presentation.payments.PaymentViewModel;

import payments.PaymentEventCancel;
import payments.PaymentEventConfirm;
import payments.PaymentEventRetry;

import F3.Y_2;

import V3.a_2;

/**
 * Sends a fixed payment event to the view model when invoked. Any mode other than 1 or 2 sends
 * Confirm.
 */
public final class PaymentEventAction implements a_2 {
    // selects which event is sent to the view model
    public final int mode;
    public final PaymentViewModel viewModel;

    public PaymentEventAction(PaymentViewModel viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                PaymentEventConfirm event = PaymentEventConfirm.INSTANCE;
                this.viewModel.onEvent(event);
                return Y_2.INSTANCE;
            }
            case 1: {
                PaymentEventRetry event2 = PaymentEventRetry.INSTANCE;
                this.viewModel.onEvent(event2);
                return Y_2.INSTANCE;
            }
            case 2: {
                PaymentEventCancel event3 = PaymentEventCancel.INSTANCE;
                this.viewModel.onEvent(event3);
                return Y_2.INSTANCE;
            }
            // Unknown modes fall back to Confirm, the same as mode 0.
            default: {
                PaymentEventConfirm event4 = PaymentEventConfirm.INSTANCE;
                this.viewModel.onEvent(event4);
                return Y_2.INSTANCE;
            }
        }
    }
}
