/*
 * Wraps one captured MutableState into a parameterless a_2 callback whose invoke passes that state
 * to one of six static methods, chosen by the fixed opcode.
 */
package com.albelia.app.presentation.navigation;

import V3.a_2;

import androidx.compose.runtime.MutableState;

/**
 * Parameterless callback over a captured MutableState; {@code opcode} selects the
 * navigation-graph lambda that is run.
 */
public final class MutableStateThunk implements a_2 {
    public final int opcode;
    public final MutableState state;

    public MutableStateThunk(MutableState state, int opcode) {
        this.opcode = opcode;
        this.state = state;
    }

    @Override
    public Object invoke() {
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.j(state);
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.N(state);
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.j(state);
            case 3: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$8.d(state);
            case 4: return NavGraphKt.i(state);
            // Opcode 5 and any value outside 0 to 4 end here, so an opcode of 7 still calls q on
            // NavGraphKt.
            default: return NavGraphKt.q(state);
        }
    }
}
