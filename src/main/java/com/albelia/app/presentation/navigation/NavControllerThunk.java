/*
 * Another parameterless a_2 adapter over a NavHostController: a fixed opcode picks one of thirty
 * static methods, and invoke passes the controller to it and returns its result. Its structure
 * matches NavActionThunk and only the set of targets differs. Moving an opcode value from one
 * class to the other therefore changes which method runs.
 */
package com.albelia.app.presentation.navigation;

import V3.a_2;

import androidx.navigation.NavHostController;

/**
 * Parameterless navigation callback over the NavHostController; {@code opcode} selects the
 * navigation-graph lambda that is run.
 */
public final class NavControllerThunk implements a_2 {
    /**
     * Set once in the constructor. Values 0 to 28 are listed, and 29 together with any other value
     * uses the default branch.
     */
    public final int opcode;
    /**
     * Typed field, so no cast can fail inside invoke before the target runs.
     */
    public final NavHostController controller;

    /**
     * Takes the controller first and the opcode last, the same order as NavActionThunk. Swapping
     * the two classes at a call site still compiles but selects different targets.
     */
    public NavControllerThunk(NavHostController controller, int opcode) {
        this.opcode = opcode;
        this.controller = controller;
    }

    @Override
    public Object invoke() {
        // Eight consecutive opcodes, 12 through 19, route to eight different methods of the $26
        // holder.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$1.a(controller);
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$100.a(controller);
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.c(controller);
            case 3: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$13.a(controller);
            case 4: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$16.a(controller);
            case 5: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$17.a(controller);
            case 6: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$18.a(controller);
            case 7: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.d(controller);
            case 8: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$20.a(controller);
            case 9: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$22.a(controller);
            case 10: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$25.a(controller);
            case 11: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$25.b(controller);
            case 12: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.g(controller);
            case 13: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.c(controller);
            case 14: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.h(controller);
            case 15: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.e(controller);
            case 16: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.a(controller);
            case 17: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.f(controller);
            case 18: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.d(controller);
            case 19: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$26.b(controller);
            case 20: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$27.a(controller);
            case 21: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$28.a(controller);
            case 22: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.d(controller);
            case 23: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.c(controller);
            case 24: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.i(controller);
            // Opcodes 25 onward target the $3 holder, which NavActionThunk also uses, but through
            // different methods.
            case 25: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.L(controller);
            case 26: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.x(controller);
            case 27: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.d(controller);
            case 28: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.C(controller);
            // Opcode 29 and any unlisted value, such as 31, call p on the $3 holder.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.p(controller);
        }
    }
}
