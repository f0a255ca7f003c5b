/*
 * Turns a fixed opcode into a one-argument V3.l_2 callback that captures nothing else. Its invoke
 * casts the argument to the type the chosen target expects (Integer, s.q_2, NavOptionsBuilder or
 * PopUpToBuilder) and calls that static method. The caller must therefore pass the matching
 * argument type for the opcode the instance was built with.
 */
package com.albelia.app.presentation.navigation;

import androidx.navigation.NavOptionsBuilder;
import androidx.navigation.PopUpToBuilder;

/**
 * Single-argument navigation callback; {@code opcode} selects which navigation-graph lambda
 * receives the argument.
 */
public final class NavArgDispatch implements V3.l_2 {
    /**
     * The only state held. No controller or model is captured, so two instances with equal opcodes
     * behave identically.
     */
    public final int opcode;

    public NavArgDispatch(int opcode) { this.opcode = opcode; }

    @Override
    public Object invoke(Object arg) {
        // Opcodes 0 to 2 take an Integer and 3 to 5 take an s.q_2. The rest take either a
        // NavOptionsBuilder or a PopUpToBuilder as listed. A mismatched argument throws
        // ClassCastException at the cast, before the target runs.
        switch (opcode) {
            case 0: return NavGraphKt$NavGraph$38.S((Integer) arg);
            case 1: return NavGraphKt$NavGraph$38.a((Integer) arg);
            case 2: return NavGraphKt$NavGraph$38.A((Integer) arg);
            case 3: return NavGraphKt$NavGraph$38.f((s.q_2) arg);
            case 4: return NavGraphKt$NavGraph$38.g((s.q_2) arg);
            case 5: return NavGraphKt$NavGraph$38.H((s.q_2) arg);
            // From here on each target takes a navigation builder. The builder type still varies
            // by opcode: for example, opcode 9 expects a PopUpToBuilder while 10 expects a
            // NavOptionsBuilder, although both go to the $18 holder.
            case 6: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$11.a((NavOptionsBuilder) arg);
            case 7: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$14.b((NavOptionsBuilder) arg);
            case 8: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$14.c((NavOptionsBuilder) arg);
            case 9: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$18.c((PopUpToBuilder) arg);
            case 10: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$18.a((NavOptionsBuilder) arg);
            case 11: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$1.c((NavOptionsBuilder) arg);
            case 12: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$1.b((PopUpToBuilder) arg);
            case 13: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$100.d((PopUpToBuilder) arg);
            case 14: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$100.c((NavOptionsBuilder) arg);
            case 15: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.f((NavOptionsBuilder) arg);
            case 16: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.g((PopUpToBuilder) arg);
            case 17: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.e((NavOptionsBuilder) arg);
            case 18: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.a((PopUpToBuilder) arg);
            case 19: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.f((NavOptionsBuilder) arg);
            // Opcodes 20 to 23 alternate between PopUpToBuilder and NavOptionsBuilder on the same
            // $3 holder, so neighbouring opcodes are not interchangeable.
            case 20: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.B((PopUpToBuilder) arg);
            case 21: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.G((NavOptionsBuilder) arg);
            case 22: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.q((PopUpToBuilder) arg);
            case 23: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.h((NavOptionsBuilder) arg);
            case 24: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$58.d((NavOptionsBuilder) arg);
            case 25: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$64.e((NavOptionsBuilder) arg);
            case 26: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$64.c((NavOptionsBuilder) arg);
            case 27: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$65.c((NavOptionsBuilder) arg);
            case 28: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$93.e((NavOptionsBuilder) arg);
            // Opcode 29 and any unlisted value land here and expect a PopUpToBuilder. A
            // NavOptionsBuilder passed with, say, opcode 40 therefore fails the cast.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$93.b((PopUpToBuilder) arg);
        }
    }
}
