/*
 * Click action that hides a one-time hint and records in SharedPreferences that it has been shown;
 * variant 0 writes the player tutorial key, and every other variant writes the channel view
 * tooltip key.
 */
package app.dispatch;

import android.content.SharedPreferences;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissTooltipAction implements Function0 {
    // Selects which hint flag gets stored.
    public final int variant;
    public final SharedPreferences preferences;
    public final MutableState visibleState;

    public DismissTooltipAction(SharedPreferences sharedPreferences, MutableState mutableState, int variant) {
        this.variant = variant;
        this.preferences = sharedPreferences;
        this.visibleState = mutableState;
    }

    @Override
    public final Object invoke() {
        Boolean boolValueOf = Boolean.FALSE;
        switch (this.variant) {
            case 0:
                // The hint is hidden first; apply() then stores the flag asynchronously, so the
                // screen updates without waiting for the write.
                this.visibleState.setValue(boolValueOf);
                this.preferences.edit().putBoolean("player_tutorial_shown", true).apply();
                return Unit.INSTANCE;
            default:
                this.visibleState.setValue(boolValueOf);
                this.preferences.edit().putBoolean("channel_view_tooltip_shown", true).apply();
                return Unit.INSTANCE;
        }
    }
}
