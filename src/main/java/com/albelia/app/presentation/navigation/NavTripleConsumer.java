/*
 * Adapts a NavHostController and a fixed opcode to a three-argument V3.q_2 callback. Its invoke
 * casts the arguments to String, Integer and Long, unboxes the last two, and calls one of three
 * static methods with the controller first.
 */
package com.albelia.app.presentation.navigation;

import androidx.navigation.NavHostController;

/**
 * Three-argument (String, Integer, Long) navigation callback over the NavHostController.
 */
public final class NavTripleConsumer implements V3.q_2 {
    public final int opcode;
    public final NavHostController controller;

    public NavTripleConsumer(NavHostController controller, int opcode) {
        this.opcode = opcode;
        this.controller = controller;
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        // Because of the unboxing, a null second or third argument throws NullPointerException.
        // Opcode 2 and any unlisted value use the default.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$29.h(controller, (String) p1, ((Integer) p2).intValue(), ((Long) p3).longValue());
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$30.d(controller, (String) p1, ((Integer) p2).intValue(), ((Long) p3).longValue());
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$51.a(controller, (String) p1, ((Integer) p2).intValue(), ((Long) p3).longValue());
        }
    }
}
