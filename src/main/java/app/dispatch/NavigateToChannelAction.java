/*
 * Click action that forwards a channel or playlist id to a two-argument navigate callback; the
 * constructor's parameter order sets the variant, and invoke picks its behavior from it.
 */
package app.dispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

public final class NavigateToChannelAction implements Function0 {
    // Selects which navigation this action performs.
    public final int variant;
    public final Function2 navigate;
    public final String channelId;

    /**
     * Callback-first order sets variant 1, which always navigates with the id and a null second
     * argument.
     */
    public NavigateToChannelAction(Function2 navigate, String str) {
        this.variant = 1;
        this.navigate = navigate;
        this.channelId = str;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                String str = this.channelId;
                // A blank id does nothing; otherwise a leading "VL" is stripped, so "VLabc"
                // navigates with "abc" and "Videos", while "abc" passes unchanged.
                if (!StringsKt.isBlank(str)) {
                    String browseId = StringsKt.removePrefix(str, "VL");
                    navigate.invoke(browseId, "Videos");
                }
                return Unit.INSTANCE;
            default:
                navigate.invoke(this.channelId, null);
                return Unit.INSTANCE;
        }
    }

    public NavigateToChannelAction(String str, Function2 navigate) {
        this.variant = 0;
        this.channelId = str;
        this.navigate = navigate;
    }
}
