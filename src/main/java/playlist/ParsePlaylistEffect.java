/*
 * Loads the playlist info for the view model's playlistId from YouTube through the NewPipe
 * extractor and returns it as the block's result, without suspending. It builds the same URL form
 * as FetchPlaylistCall, and getInfo gives back the first items together with the page reference
 * that later fetches use.
 */
package playlist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.playlist.PlaylistInfo;

import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;

public final class ParsePlaylistEffect extends SuspendLambda implements Function2<Object, Object, Object> {
   public final YoutubePlaylistViewModel viewModel;

   public ParsePlaylistEffect(YoutubePlaylistViewModel viewModel, Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Ignores the scope passed in, because each run needs only the captured view model.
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
      // Same service as FetchPlaylistCall.
      StreamingService service = ServiceList.YouTube;
      StringBuilder url = new StringBuilder("https://www.youtube.com/playlist?list=");
      url.append(this.viewModel.playlistId);
      // Exceptions thrown by getInfo are not caught here and reach the code that awaits the block.
      return PlaylistInfo.getInfo(service, url.toString());
   }
}
