/*
 * Coroutine body that asks MusicPlayerViewModel to load one artist by id. create returns a fresh
 * copy holding the same view model and id, invoke builds that copy and runs it once, and
 * invokeSuspend does its work without suspending, so the coroutine completes on its first resume.
 */
package app.dispatch;

import com.albelia.app.presentation.music.MusicPlayerViewModel;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class LoadArtistCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MusicPlayerViewModel viewModel;
    public final String artistId;

    public LoadArtistCoroutine(MusicPlayerViewModel musicPlayerViewModel, String str, Continuation continuation) {
        // Arity 2 matches the (scope, continuation) signature.
        super(2, continuation);
        this.viewModel = musicPlayerViewModel;
        this.artistId = str;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadArtistCoroutine(this.viewModel, this.artistId, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The scope argument is cast but not kept; a value that is not a CoroutineScope throws
        // ClassCastException.
        return ((LoadArtistCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows when the resume value is a failed Result, before the view model is called.
        ResultKt.throwOnFailure(obj);
        this.viewModel.loadArtist(this.artistId);
        return Unit.INSTANCE;
    }
}
