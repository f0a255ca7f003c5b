/*
 * Binds a NavHostController to a fixed opcode and exposes it as a parameterless a_2 callback.
 * Calling invoke passes only the controller to one of thirty static methods picked by opcode and
 * returns whatever that method returns. Several opcodes share a holder class but reach different
 * methods on it. For instance, opcodes 0 through 8 all go to distinct methods of the $3 holder.
 */
package com.albelia.app.presentation.navigation;

import V3.a_2;

import androidx.navigation.NavHostController;

/**
 * Parameterless navigation callback over the NavHostController; {@code opcode} selects the
 * navigation-graph lambda that is run.
 */
public final class NavActionThunk implements a_2 {
    /**
     * Fixed per instance. Values 0 to 28 select a listed branch and every other value falls to the
     * default, which gives thirty distinct targets.
     */
    public final int opcode;
    /**
     * Passed unchanged to the chosen target on every call. The field is final, so the thunk never
     * swaps controllers after construction.
     */
    public final NavHostController controller;

    /**
     * Both fields are final and set once, so repeated invokes on one instance always reach the
     * same target with the same controller.
     */
    public NavActionThunk(NavHostController controller, int opcode) {
        this.opcode = opcode;
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        // No cast happens here because the field is already typed NavHostController, unlike the
        // argument-taking callbacks in this package.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.F(controller);
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.y(controller);
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.O(controller);
            case 3: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.o(controller);
            case 4: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.M(controller);
            case 5: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.v(controller);
            case 6: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.a(controller);
            case 7: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.i(controller);
            case 8: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.n(controller);
            case 9: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.g(controller);
            case 10: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.j(controller);
            case 11: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.a(controller);
            case 12: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$31.a(controller);
            case 13: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$34.c(controller);
            case 14: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$34.a(controller);
            case 15: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$37.b(controller);
            case 16: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$40.a(controller);
            case 17: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$42.b(controller);
            case 18: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$44.a(controller);
            case 19: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$46.b(controller);
            case 20: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$50.a(controller);
            case 21: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$51.b(controller);
            case 22: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$52.a(controller);
            case 23: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$54.a(controller);
            case 24: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$55.a(controller);
            case 25: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$56.a(controller);
            case 26: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$57.b(controller);
            case 27: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$57.a(controller);
            case 28: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$58.e(controller);
            // Taken for opcode 29 and for any unlisted value, for example 30 or -1, all of which
            // call a on the $59 holder.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$59.a(controller);
        }
    }
}
