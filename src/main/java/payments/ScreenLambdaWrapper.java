/*
 * Restart lambda shared by two screens: the constructor used decides which screen invoke re-runs,
 * with the stored id, amount, callback, view model and flags. The String constructor sets variant
 * 1 and targets ShortsPlayerScreen. The constructor taking two Function0 values sets variant 0 and
 * targets OfflinePaymentScreen.
 */
package payments;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.albelia.app.presentation.movie.ShortsPlayerViewModel;
import com.albelia.app.presentation.payments.OfflinePaymentScreenKt;
import com.albelia.app.presentation.payments.PaymentViewModel;

import androidx.lifecycle.ViewModel;
import app.presentation.movie.ShortsPlayerKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ScreenLambdaWrapper implements Function2 {
    public final int variant;
    public final long amount;
    public final int changedFlags;
    public final int extraFlags;
    public final int paymentId;
    /**
     * Holds the String for variant 1 and the second callback for variant 0. invoke casts it by
     * variant, which works only because each constructor fixes both together.
     */
    public final Object payload;
    public final Function0 onPay;
    /**
     * Typed as ViewModel so both screens fit; it is cast to ShortsPlayerViewModel or
     * PaymentViewModel according to the variant.
     */
    public final ViewModel viewModel;

    public ScreenLambdaWrapper(String str, int i, long j, Function0 function0, ShortsPlayerViewModel shortsPlayerViewModel, int i2, int i3) {
        this.variant = 1;
        this.payload = str;
        this.paymentId = i;
        this.amount = j;
        this.onPay = function0;
        this.viewModel = shortsPlayerViewModel;
        this.changedFlags = i2;
        this.extraFlags = i3;
    }

    /**
     * Here the first callback becomes onPay and the second becomes payload.
     */
    public ScreenLambdaWrapper(int i, long j, Function0 function0, Function0 function02, PaymentViewModel paymentViewModel, int i2, int i3) {
        this.variant = 0;
        this.paymentId = i;
        this.amount = j;
        this.onPay = function0;
        this.payload = function02;
        this.viewModel = paymentViewModel;
        this.changedFlags = i2;
        this.extraFlags = i3;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Composer composer = (Composer) obj;
                ((Integer) obj2).intValue();
                // Both branches set bit 0 of changedFlags before updateChangedFlags, pass
                // extraFlags as stored, and then return Unit.
                OfflinePaymentScreenKt.OfflinePaymentScreen(this.paymentId, this.amount, this.onPay, (Function0) this.payload, (PaymentViewModel) this.viewModel, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.extraFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).intValue();
                ShortsPlayerKt.ShortsPlayerScreen((String) this.payload, this.paymentId, this.amount, this.onPay, (ShortsPlayerViewModel) this.viewModel, composer2, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1), this.extraFlags);
                return Unit.INSTANCE;
        }
    }
}
