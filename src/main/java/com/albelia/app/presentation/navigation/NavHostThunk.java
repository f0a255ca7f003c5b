/*
 * Holds two captured objects in untyped fields. On invoke it casts them to the pair the chosen
 * opcode expects and calls one of seven static methods. Which field holds which object depends on
 * the constructor used, so callers must match argument order and types to the opcode.
 */
package com.albelia.app.presentation.navigation;

import V3.a_2;

import androidx.compose.runtime.MutableState;
import androidx.navigation.NavHostController;

import com.albelia.app.core.datastore.PasscodeExpiryPreferences;
import com.albelia.app.player.SeriesPlayerManager;
import com.albelia.app.player.youtube.YoutubePlayerManager;
import com.albelia.app.presentation.music.MusicPlayerViewModel;
import com.albelia.app.presentation.splash.SplashViewModel;

/**
 * Parameterless navigation callback over two captured values; {@code opcode} selects the
 * navigation-graph lambda that is run.
 */
public final class NavHostThunk implements a_2 {
    public final int opcode;
    public final Object state;
    public final Object controller;

    /**
     * Fixes opcode 3 and stores the values so that case 3 finds the NavHostController in
     * controller and the MutableState in state.
     */
    public NavHostThunk(NavHostController controller, MutableState state) {
        this.opcode = 3;
        this.controller = controller;
        this.state = state;
    }

    /**
     * Stores p1 in state and p2 in controller. For opcode 3 this order is the reverse of the
     * two-argument constructor, so the MutableState must come first.
     */
    public NavHostThunk(Object p1, Object p2, int opcode) {
        this.opcode = opcode;
        this.state = p1;
        this.controller = p2;
    }

    @Override
    public Object invoke() {
        switch (opcode) {
            // Each case declares a local named controller that shadows the field, so the field is
            // read explicitly through this.
            case 0: {
                SeriesPlayerManager playerManager = (SeriesPlayerManager) state;
                NavHostController controller = (NavHostController) this.controller;
                return NavGraphKt$NavGraph$38$1$14.a(playerManager, controller);
            }
            case 1: {
                YoutubePlayerManager player = (YoutubePlayerManager) state;
                NavHostController controller = (NavHostController) this.controller;
                return NavGraphKt$NavGraph$38$1$5$1$93.c(player, controller);
            }
            case 2: {
                SplashViewModel splashViewModel = (SplashViewModel) state;
                NavHostController controller = (NavHostController) this.controller;
                return NavGraphKt$NavGraph$57.a(splashViewModel, controller);
            }
            case 3: {
                NavHostController controller = (NavHostController) this.controller;
                MutableState isAdminState = (MutableState) state;
                return NavGraphKt.E(controller, isAdminState);
            }
            case 4: {
                MusicPlayerViewModel musicVm = (MusicPlayerViewModel) state;
                NavHostController controller = (NavHostController) this.controller;
                return NavGraphKt.G(musicVm, controller);
            }
            // Here the field named controller holds a PasscodeExpiryPreferences, so with the
            // generic constructor p1 must be an h4.E_2 and p2 the preferences.
            case 5: {
                h4.E_2 scope = (h4.E_2) state;
                PasscodeExpiryPreferences prefs = (PasscodeExpiryPreferences) this.controller;
                return NavGraphKt.k(scope, prefs);
            }
            // Opcode 6 and any unlisted value expect two MutableStates, with p1 passed first to H.
            default: {
                MutableState firstState = (MutableState) state;
                MutableState secondState = (MutableState) this.controller;
                return NavGraphKt.H(firstState, secondState);
            }
        }
    }
}
