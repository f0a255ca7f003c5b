/*
 * Binds one string and a changed mask to one of fourteen text composables chosen by kind: kinds 0
 * to 12 have their own branches and every other value falls to the default. Thirteen branches call
 * a recomposeText helper in the order composer, changed, text and return its result; kind 4
 * instead calls SectionHeaders.SectionHeader directly and returns Unit.INSTANCE. No defaults mask
 * is kept and none is passed to any target.
 */
package app.dispatch;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import com.albelia.app.ui.shimmer.ShimmerTexts;
import com.albelia.app.radio.state.SectionHeaders;
import com.albelia.app.search.ui.SearchTexts;
import com.albelia.app.notifications.NotificationTexts;
import app.notifications.PaymentFlowKt;
import com.albelia.app.notifications.WhatsAppSettingsScreens;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class StringComposableLambda implements Function2 {
    /**
     * Only 0 to 12 are matched explicitly; 13 and any out-of-range value render through
     * panels.PanelTexts.
     */
    public final int kind;
    public final String text;
    public final int changed;

    /**
     * Argument order is text, changed, kind; the kind is not checked, so any int builds an
     * instance.
     */
    public StringComposableLambda(String text, int changed, int kind) {
        this.kind = kind;
        this.text = text;
        this.changed = changed;
    }

    @Override // Function2
    public final Object invoke(Object composerObj, Object flagsObj) {
        switch (this.kind) {
            case 0: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                String text = this.text;
                // changed is passed as stored, with no bit added, and the helper's result is
                // returned unchanged.
                return TitleTexts.recomposeText(composer, changed, text);
            }
            case 1: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return ShimmerTexts.recomposeText(composer, this.changed, text);
            }
            case 2: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return common.CommonTexts.recomposeText(composer, this.changed, text);
            }
            case 3: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return audio.AudioOnlyDesigns.recomposeText(composer, this.changed, text);
            }
            case 4: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).intValue();
                String text = this.text;
                // The direct call sets the lowest bit before updateChangedFlags: a stored changed
                // of 0 is sent as updateChangedFlags(1) and one of 4 as updateChangedFlags(5); the
                // header takes the text before the composer.
                SectionHeaders.SectionHeader(text, composer, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            }
            case 5: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                String text = this.text;
                return SearchTexts.recomposeText(composer, changed, text);
            }
            case 6: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return NotificationTexts.recomposeText(composer, this.changed, text);
            }
            case 7: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return PaymentFlowKt.recomposeText(composer, this.changed, text);
            }
            case 8: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return WhatsAppSettingsScreens.recomposeText(composer, this.changed, text);
            }
            case 9: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                String text = this.text;
                return screens.TitledActions.recomposeText(composer, changed, text);
            }
            case 10: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return screens.LabelRows.recomposeText(composer, this.changed, text);
            }
            case 11: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                String text = this.text;
                return screens.CaptionTexts.recomposeText(composer, changed, text);
            }
            case 12: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                int changed = this.changed;
                String text = this.text;
                return widgets.WidgetTexts.recomposeText(composer, changed, text);
            }
            // Fallback branch for kind 13 and anything unmatched.
            default: {
                Composer composer = (Composer) composerObj;
                ((Integer) flagsObj).getClass();
                String text = this.text;
                return panels.PanelTexts.recomposeText(composer, this.changed, text);
            }
        }
    }
}
