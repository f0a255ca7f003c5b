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
 * Fetches the next page of the playlist given by nextPage; the page fetch is a blocking call on
 * the calling dispatcher.
 */
public final class FetchPlaylistCall extends SuspendLambda implements Function2 {
   public final YoutubePlaylistViewModel viewModel;
   public final L4.o_2 nextPage;

   public FetchPlaylistCall(YoutubePlaylistViewModel viewModel, L4.o_2 nextPage, Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
      this.nextPage = nextPage;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new FetchPlaylistCall(this.viewModel, this.nextPage, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((FetchPlaylistCall)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);
      // Picks the first matching service from the registered list and throws if none matches.
      s_2 service = (s_2)L4.p_2.d.stream().filter(new L4.n_2(0)).findFirst().orElseThrow(new G4.b_2(8));
      // The playlist URL is the fixed prefix followed by the view model's playlistId.
      String url = V.c_2.B("https://www.youtube.com/playlist?list=", this.viewModel.playlistId);
      return service.d(service.e().X_3(url)).y(this.nextPage);
   }
}
