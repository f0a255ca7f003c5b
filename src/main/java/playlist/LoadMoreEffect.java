/*
 * Runs once per launch: it reads shouldLoadMore and asks the view model to load more items only if
 * the value is true. Later changes to the state have no effect until the block is launched again.
 */
package playlist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import androidx.compose.runtime.State;

import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;

public final class LoadMoreEffect extends SuspendLambda implements Function2<Object, Object, Object> {
   public final YoutubePlaylistViewModel viewModel;
   public final State shouldLoadMore;

   public LoadMoreEffect(YoutubePlaylistViewModel viewModel, State shouldLoadMore, Continuation completion) {
      super(2, completion);
      this.viewModel = viewModel;
      this.shouldLoadMore = shouldLoadMore;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new LoadMoreEffect(this.viewModel, this.shouldLoadMore, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((LoadMoreEffect)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);
      // The value is cast to Boolean and unboxed, so the state must hold a non-null Boolean, or
      // this line throws.
      if ((Boolean)this.shouldLoadMore.getValue()) {
         this.viewModel.loadMore();
      }

      return Unit.INSTANCE;
   }
}
