/*
 * Checks the current download state once and, when it carries an error, shows a short toast and
 * asks the view model to clear the download state. The state, context and view model are captured
 * at construction and passed into every block that create makes.
 */
package playlist;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import player.DownloadState;

import android.content.Context;
import android.widget.Toast;

import androidx.compose.runtime.State;

import com.albelia.app.presentation.youtube.playlist.YoutubePlaylistViewModel;

public final class ShowDownloadErrorEffect extends SuspendLambda implements Function2<Object, Object, Object> {
   public final State downloadState;
   public final Context context;
   public final YoutubePlaylistViewModel viewModel;

   public ShowDownloadErrorEffect(State downloadState, Context context, YoutubePlaylistViewModel viewModel, Continuation completion) {
      super(2, completion);
      this.downloadState = downloadState;
      this.context = context;
      this.viewModel = viewModel;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new ShowDownloadErrorEffect(this.downloadState, this.context, this.viewModel, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ShowDownloadErrorEffect)this.create((CoroutineScope)scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);
      // Only the error field is checked, so a state whose value is null throws here instead of
      // showing the toast.
      if (((DownloadState)this.downloadState.getValue()).error != null) {
         // A duration of 0 is Toast.LENGTH_SHORT. clearDownloadState is called only after the
         // toast is shown, and only when an error was present.
         Toast.makeText(this.context, "Failed to fetch download options", 0).show();
         this.viewModel.clearDownloadState();
      }

      return Unit.INSTANCE;
   }
}
