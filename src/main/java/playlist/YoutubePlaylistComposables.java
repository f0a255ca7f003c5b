/*
 * Holds three composable blocks that are created once when the class loads, each wrapped with a
 * fixed key and marked as not tracked.
 */
package playlist;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class YoutubePlaylistComposables {
   /**
    * This key equals the trace key inside BackIconLambda, and the key on the next line equals the
    * one inside DownloadIconLambda.
    */
   public static final ComposableLambda backIconLambda = ComposableLambdaKt.composableLambdaInstance(-2114140105, false, BackIconLambda.INSTANCE);
   public static final ComposableLambda downloadIconLambda = ComposableLambdaKt.composableLambdaInstance(-1770363937, false, DownloadIconLambda.INSTANCE);
   public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(-1628568410, false, PlaylistContentLambda.INSTANCE);
}
