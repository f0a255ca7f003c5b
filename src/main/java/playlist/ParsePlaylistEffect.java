package playlist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import L4.s_2;

import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;

/**
 * Loads the first page of the playlist through the matching service; the result is returned to the
 * caller.
 */
public final class ParsePlaylistEffect extends SuspendLambda implements Function2 {
   public final YoutubePlaylistViewModel viewModel;

   public ParsePlaylistEffect(YoutubePlaylistViewModel viewModel, Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ParsePlaylistEffect(this.viewModel, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ParsePlaylistEffect)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);
      // Same service lookup as FetchPlaylistCall, so it throws if no matching service is
      // registered.
      s_2 service = (s_2)L4.p_2.d.stream().filter(new L4.n_2(0)).findFirst().orElseThrow(new G4.b_2(8));
      StringBuilder url = new StringBuilder("https://www.youtube.com/playlist?list=");
      url.append(this.viewModel.playlistId);
      // The URL here must match the one in FetchPlaylistCall so later pages continue the same
      // playlist.
      return U4.a_2.c(service, url.toString());
   }
}
