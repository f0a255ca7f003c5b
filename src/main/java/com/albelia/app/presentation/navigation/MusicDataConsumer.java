/*
 * Adapts a captured MusicPlayerViewModel into a one-argument V3.l_2 callback. Each invoke casts
 * its argument to MusicData and hands both the model and the item to one static method chosen by
 * opcode. The opcode is fixed at construction, so a given instance always routes to the same
 * method.
 */
package com.albelia.app.presentation.navigation;

import com.albelia.app.data.dto.MusicData;
import com.albelia.app.presentation.music.MusicPlayerViewModel;

/**
 * MusicData callback over the captured MusicPlayerViewModel; {@code opcode} selects the
 * navigation-graph lambda that receives the item.
 */
public final class MusicDataConsumer implements V3.l_2 {
    /**
     * Chooses the target in invoke. Values 0 through 12 each map to one method, and every other
     * value, including negatives, takes the default branch.
     */
    public final int opcode;
    public final MusicPlayerViewModel model;

    public MusicDataConsumer(MusicPlayerViewModel model, int opcode) {
        this.opcode = opcode;
        this.model = model;
    }

    @Override
    public Object invoke(Object arg) {
        // The cast runs inside each branch, so an argument that is not a MusicData throws
        // ClassCastException before any target runs.
        switch (opcode) {
            case 0: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.A(model, (MusicData) arg);
            case 1: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$3.z(model, (MusicData) arg);
            case 2: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.l(model, (MusicData) arg);
            case 3: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$67.c(model, (MusicData) arg);
            case 4: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$68.d(model, (MusicData) arg);
            case 5: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$68.e(model, (MusicData) arg);
            case 6: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$71.e(model, (MusicData) arg);
            case 7: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$71.a(model, (MusicData) arg);
            case 8: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$73.d(model, (MusicData) arg);
            case 9: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$73.a(model, (MusicData) arg);
            case 10: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$76.d(model, (MusicData) arg);
            case 11: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$79.d(model, (MusicData) arg);
            case 12: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$80.b(model, (MusicData) arg);
            // Reached for opcode 13 and for any value not listed above, for example 99 or -1.
            default: return com.albelia.app.presentation.navigation.NavGraphKt$NavGraph$38$1$5$1$80.c(model, (MusicData) arg);
        }
    }
}
