package app.ui.singletons;

import com.albelia.app.presentation.payments.PaymentViewModel;

import payments.PaymentEvent;
import payments.PaymentViewEvent;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

/**
 * Sends a fixed payment event to the view model when invoked: confirm (the outcome was seen), retry
 * (load again) or cancel (stop waiting on the payment). Any mode other than 1 or 2 sends Confirm.
 */
public final class PaymentEventAction implements Function0 {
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
                PaymentEvent event = PaymentEvent.INSTANCE;
                this.viewModel.onEvent(event);
                return Unit.INSTANCE;
            }
            case 1: {
                PaymentViewEvent.LoadData event2 = PaymentViewEvent.LoadData.INSTANCE;
                this.viewModel.onEvent(event2);
                return Unit.INSTANCE;
            }
            case 2: {
                PaymentViewEvent.PollStatus event3 = PaymentViewEvent.PollStatus.INSTANCE;
                this.viewModel.onEvent(event3);
                return Unit.INSTANCE;
            }
            // Unknown modes fall back to Confirm, the same as mode 0.
            default: {
                PaymentEvent event4 = PaymentEvent.INSTANCE;
                this.viewModel.onEvent(event4);
                return Unit.INSTANCE;
            }
        }
    }
}
