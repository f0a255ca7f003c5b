/*
 * Pairs a NavHostController with a fixed opcode and exposes them as a one-argument V3.l_2
 * callback. Its invoke casts the incoming argument to the type the chosen target expects (String,
 * YoutubeVideo, Integer or Long). It unboxes numbers where the call uses intValue or longValue,
 * then calls one of thirty static methods with the controller first. The opcode thus fixes both
 * the target and the argument type callers must supply.
 */
package com.albelia.app.presentation.navigation;

import androidx.navigation.NavHostController;

import com.albelia.app.data.dto.YoutubeVideo;

/**
 * Single-argument navigation callback over the NavHostController; {@code opcode} selects the
 * navigation-graph lambda that receives the argument.
 */
public final class NavControllerConsumer implements V3.l_2 {
    /**
     * Values 0 to 28 are listed branches. 29 and every other value take the default, which expects
     * a String.
     */
    public final int opcode;
    public final NavHostController controller;

    public NavControllerConsumer(NavHostController controller, int opcode) {
        this.opcode = opcode;
        this.controller = controller;
    }

    @Override
    public Object invoke(Object arg) {
        // Each cast runs before its target is called, so a wrong argument type fails with
        // ClassCastException and the target is never reached.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$100.b(controller, (YoutubeVideo) arg);
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.b(controller, (String) arg);
            // Integer arguments are unboxed with intValue, so a null passed with opcode 2, 3, 4 or
            // 25 throws NullPointerException here.
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$11.d(controller, ((Integer) arg).intValue());
            case 3: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$14.a(controller, ((Integer) arg).intValue());
            case 4: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.a(controller, ((Integer) arg).intValue());
            case 5: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$19.e(controller, (String) arg);
            case 6: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.e(controller, (String) arg);
            case 7: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.g(controller, (String) arg);
            // Opcodes 8 and 26 unbox the Long with longValue, while opcode 24 passes the Long as
            // cast.
            case 8: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.s(controller, ((Long) arg).longValue());
            case 9: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.k(controller, (String) arg);
            case 10: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.J(controller, (String) arg);
            case 11: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.E(controller, (String) arg);
            case 12: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.m(controller, (String) arg);
            // Three opcodes take a YoutubeVideo: 0, 13 and 20. Passing a String to any of them
            // fails the cast.
            case 13: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.H(controller, (YoutubeVideo) arg);
            case 14: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.t(controller, (String) arg);
            case 15: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.w(controller, (String) arg);
            case 16: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.I(controller, (String) arg);
            case 17: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.D(controller, (String) arg);
            case 18: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.b(controller, (String) arg);
            case 19: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.h(controller, (String) arg);
            case 20: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$58.a(controller, (YoutubeVideo) arg);
            case 21: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$58.c(controller, (String) arg);
            case 22: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$58.b(controller, (String) arg);
            case 23: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$63.e(controller, (String) arg);
            case 24: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$63.b(controller, (Long) arg);
            case 25: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$65.b(controller, ((Integer) arg).intValue());
            case 26: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.g(controller, ((Long) arg).longValue());
            case 27: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.b(controller, (String) arg);
            case 28: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.h(controller, (String) arg);
            // Opcode 29 and any unlisted value, for example 50, cast the argument to String and
            // call a on the $68 holder.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$68.a(controller, (String) arg);
        }
    }
}
