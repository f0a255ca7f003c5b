/*
 * Stores the arguments of one of two composable calls and makes that call when invoked with a
 * Composer. The constructor used fixes mode and the runtime type of extra, which invoke then casts
 * back.
 */
package app.ui.singletons;

import androidx.compose.runtime.Composer;

import app.ui.miniplayer.MiniPlayerContent;

import V3.a_2;
import V3.l_2;
import V3.p_2;

public final class DeferredContentLambda implements p_2 {
    // 0 shows the deferred content, any other value the mini player content
    public final int mode;
    public final String firstText;
    public final String secondText;
    /**
     * Holds an l_2 in mode 0 and a String in mode 1; the constructors keep it in step with mode,
     * so the casts in invoke match.
     */
    public final Object extra;
    public final boolean flag;
    public final a_2 onAction;
    public final int changed;

    public DeferredContentLambda(String firstText, String secondText, boolean flag, l_2 extra, a_2 onAction, int changed) {
        this.mode = 0;
        this.firstText = firstText;
        this.secondText = secondText;
        this.flag = flag;
        this.extra = extra;
        this.onAction = onAction;
        this.changed = changed;
    }

    /**
     * Here extra comes before flag, the reverse of the other constructor's order.
     */
    public DeferredContentLambda(String firstText, String secondText, String extra, boolean flag, a_2 onAction, int changed) {
        this.mode = 1;
        this.firstText = firstText;
        this.secondText = secondText;
        this.extra = extra;
        this.flag = flag;
        this.onAction = onAction;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return PaymentEvent.DeferredContent(this.firstText, this.secondText, this.flag, (l_2) this.extra, this.onAction, (Composer) obj, this.changed);
            default:
                return MiniPlayerContent.Content(this.firstText, this.secondText, (String) this.extra, this.flag, this.onAction, (Composer) obj, this.changed);
        }
    }
}
