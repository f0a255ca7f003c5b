/*
 * Captures a list of items, a click callback and a retry callback. On invoke it hands them, with
 * the Composer, to one of three list composables chosen by mode: 0 for PaymentEvent.ListContent, 1
 * for PaymentListComponents.ListContent, and any other value for MovieListContent.MovieList.
 */
package app.ui.singletons;

import androidx.compose.runtime.Composer;

import java.util.List;

import app.presentation.movie.MovieListContent;

import payments.PaymentListComponents;

import V3.a_2;
import V3.l_2;
import V3.p_2;

public final class ListContentLambda implements p_2 {
    // selects which list composable is shown
    public final int mode;
    public final List items;
    public final a_2 onClick;
    public final l_2 onRetry;
    public final int changed;

    public ListContentLambda(List items, a_2 onPlatformClick, l_2 onRetry, int changed, int mode) {
        this.mode = mode;
        this.items = items;
        this.onClick = onPlatformClick;
        this.onRetry = onRetry;
        this.changed = changed;
    }

    /**
     * Fixes mode 2 for the movie list. Unlike the other constructor, it takes onRetry before the
     * click callback, but both callbacks end up in the same fields.
     */
    public ListContentLambda(List items, l_2 onRetry, a_2 onMovieClick, int changed) {
        this.mode = 2;
        this.items = items;
        this.onRetry = onRetry;
        this.onClick = onMovieClick;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return PaymentEvent.ListContent(this.items, this.onClick, this.onRetry, (Composer) obj, this.changed);
            case 1:
                return PaymentListComponents.ListContent(this.items, this.onClick, this.onRetry, (Composer) obj, this.changed);
            default:
                return MovieListContent.MovieList(this.items, this.onClick, this.onRetry, (Composer) obj, this.changed);
        }
    }
}
