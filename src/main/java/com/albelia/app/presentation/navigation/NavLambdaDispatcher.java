/*
 * Routes one argument to one of four static helpers, chosen by an integer fixed at construction.
 * The stored target and the argument are cast to the types that helper takes, and its result is
 * returned unchanged. Nothing is mutated here, so one instance can be invoked any number of times.
 */
package com.albelia.app.presentation.navigation;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.ui.graphics.GraphicsLayerScope;

/**
 * Single-argument lambda shared by several call sites; the kind selects
 * which body runs on the captured target.
 */
public final class NavLambdaDispatcher implements functions.DrawAction {
    /**
     * Selector set once in the constructor: 0, 1 and 2 each run their own case, while 3 and every
     * other value reach the last branch.
     */
    public final int kind;
    public final Object target;

    public NavLambdaDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object arg) {
        // If the kind is paired with the wrong target or argument type, the failure appears here
        // as a ClassCastException, not at construction.
        switch (kind) {
            case 0: {
                return NavGraphKt$NavGraph$38$1$5$1$3.setIntState((MutableIntState) target, ((Integer) arg).intValue());
            }
            case 1: {
                return NavGraphKt$NavGraph$43.setError((MutableState) target, (Throwable) arg);
            }
            case 2: {
                return BottomNavBarKt.applyGraphicsLayer((State) target, (GraphicsLayerScope) arg);
            }
            case 3:
            default: {
                return NavGraphKt.onLifecycleEffect((androidx.lifecycle.x_2) target, (DisposableEffectScope) arg);
            }
        }
    }
}
