/*
 * Fetches one more page of a YouTube playlist through the NewPipe extractor, using the view
 * model's playlistId and the Page given at construction. The block runs to its end without
 * suspending, so the fetch takes up whichever thread runs it. The page returned by getPage becomes
 * the block's result.
 */
package playlist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.StreamingService;

import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;

public final class FetchPlaylistCall extends SuspendLambda implements Function2<Object, Object, Object> {
   public final YoutubePlaylistViewModel viewModel;
   public final Page nextPage;

   public FetchPlaylistCall(YoutubePlaylistViewModel viewModel, Page nextPage, Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
      this.nextPage = nextPage;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Ignores the value passed in, so each run uses only the captured view model and page.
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
      StreamingService service = ServiceList.YouTube;
      // playlistId is read when the block runs, not when it is built, and any exception from the
      // extractor passes out of invokeSuspend unchanged.
      String url = "https://www.youtube.com/playlist?list=" + this.viewModel.playlistId;
      return service.getPlaylistExtractor(service.getPlaylistLHFactory().fromUrl(url)).getPage(this.nextPage);
   }
}
