/*
 * Holds one untyped value and an opcode. Its invoke casts the value to RadioViewModel for opcodes
 * 0 to 2, or to MutableIntState for any other opcode, and calls the matching static method.
 */
package com.albelia.app.presentation.navigation;

import V3.a_2;

import androidx.compose.runtime.MutableIntState;

import com.albelia.app.presentation.radio.RadioViewModel;

public final class RadioStateThunk implements a_2 {
    public final int opcode;
    public final Object value;

    public RadioStateThunk(Object value, int opcode) {
        this.opcode = opcode;
        this.value = value;
    }

    @Override
    public Object invoke() {
        switch (opcode) {
            case 0:
                return NavGraphKt$NavGraph$38$1$18.e((RadioViewModel) value);
            case 1:
                return NavGraphKt$NavGraph$38$1$18.b((RadioViewModel) value);
            case 2:
                return NavGraphKt$NavGraph$38$1$18.f((RadioViewModel) value);
            // A RadioViewModel built with, say, opcode 5 reaches this branch and fails the cast.
            default:
                return NavGraphKt$NavGraph$36.a((MutableIntState) value);
        }
    }
}
