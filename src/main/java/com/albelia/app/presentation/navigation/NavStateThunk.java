/*
 * Wraps three captured objects and a fixed opcode as a parameterless a_2 callback, casting the
 * fields on invoke to the types the chosen static method needs. The field named controller does
 * not always hold a controller: in the default branch it carries a MutableState.
 */
package com.albelia.app.presentation.navigation;

import V.d6;

import V3.a_2;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.h0_2;
import androidx.navigation.NavHostController;

import com.albelia.app.player.youtube.YoutubePlayerManager;
import com.albelia.app.presentation.radio.RadioViewModel;
import com.albelia.app.presentation.youtube.YoutubeHomeViewModel;

public final class NavStateThunk implements a_2 {
    public final int opcode;
    public final Object owner;
    public final Object controller;
    public final Object state;

    /**
     * Stores its arguments in parameter order: owner, controller, then state.
     */
    public NavStateThunk(h0_2 viewModel, NavHostController controller, MutableIntState state, int opcode) {
        this.opcode = opcode;
        this.owner = viewModel;
        this.controller = controller;
        this.state = state;
    }

    /**
     * Unlike the typed constructor, this one stores p2 in state and p3 in controller. Opcode 0
     * therefore expects the player, the item id and the controller, in that order.
     */
    public NavStateThunk(Object p1, Object p2, Object p3, int opcode) {
        this.opcode = opcode;
        this.owner = p1;
        this.controller = p3;
        this.state = p2;
    }

    @Override
    public Object invoke() {
        switch (opcode) {
            // A mismatch between constructor arguments and opcode shows up only here, as a
            // ClassCastException when invoke runs.
            case 0: {
                YoutubePlayerManager player = (YoutubePlayerManager) owner;
                NavHostController controller = (NavHostController) this.controller;
                String itemId = (String) state;
                return NavGraphKt$NavGraph$38$1$11.b(player, itemId, controller);
            }
            case 1: {
                RadioViewModel vm = (RadioViewModel) owner;
                NavHostController controller = (NavHostController) this.controller;
                MutableIntState tabState = (MutableIntState) state;
                return NavGraphKt$NavGraph$38$1$18.d(vm, controller, tabState);
            }
            case 2: {
                YoutubeHomeViewModel vm = (YoutubeHomeViewModel) owner;
                NavHostController controller = (NavHostController) this.controller;
                MutableIntState tabState = (MutableIntState) state;
                return NavGraphKt$NavGraph$38$1$5$1$3.K(vm, controller, tabState);
            }
            // Any opcode other than 0, 1 or 2 lands here and expects owner to be an h4.E_2, state
            // a d6 and controller a MutableState.
            default: {
                h4.E_2 scope = (h4.E_2) owner;
                d6 snackbarState = (d6) state;
                MutableState launcher = (MutableState) this.controller;
                return NavGraphKt$NavGraph$43.d(scope, snackbarState, launcher);
            }
        }
    }
}
