/*
 * Captures a boolean flag, a NavHostController and two MutableStates. On each invoke it unboxes
 * its Integer argument and passes all five values, in that order, to one of four static methods
 * picked by opcode.
 */
package com.albelia.app.presentation.navigation;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;

/**
 * Int-argument navigation callback over a captured boolean flag, the NavHostController and two
 * states; {@code opcode} selects the navigation-graph lambda that is run.
 */
public final class NavFlagIntConsumer implements V3.l_2 {
    public final int opcode;
    public final boolean flag;
    public final NavHostController controller;
    public final MutableState state;
    public final MutableState secondState;

    public NavFlagIntConsumer(boolean flag, NavHostController controller, MutableState state, MutableState secondState, int opcode) {
        this.opcode = opcode;
        this.flag = flag;
        this.controller = controller;
        this.state = state;
        this.secondState = secondState;
    }

    @Override
    public Object invoke(Object arg) {
        // The argument is cast to Integer and unboxed with intValue, so a null or non-Integer
        // argument throws before any target runs.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.b(flag, controller, state, secondState, ((Integer) arg).intValue());
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.c(flag, controller, state, secondState, ((Integer) arg).intValue());
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.r(flag, controller, state, secondState, ((Integer) arg).intValue());
            // Opcode 3 and any other unlisted value, for example 10, call c on the $6 holder.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$6.c(flag, controller, state, secondState, ((Integer) arg).intValue());
        }
    }
}
