/*
 * Holds four composable lambdas built once at class initialisation, each untracked and under a
 * fixed key, so every use shares the same instances.
 */
package payments;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

/* Composable lambda singletons of OfflinePaymentScreen. */
public abstract class OfflinePaymentSingletons {

    public static final ComposableLambda offlineIconLambda = ComposableLambdaKt.composableLambdaInstance(-1914198864, false, OfflinePaymentIconLambda.INSTANCE);

    public static final ComposableLambda offlineTextLambda = ComposableLambdaKt.composableLambdaInstance(-347102286, false, OfflineTextLambda.INSTANCE);

    /**
     * This key matches the one RemoveIconLambda traces under.
     */
    public static final ComposableLambda removeIconLambda = ComposableLambdaKt.composableLambdaInstance(-1607522022, false, RemoveIconLambda.INSTANCE);

    public static final ComposableLambda emptyStateLambda = ComposableLambdaKt.composableLambdaInstance(-1193945486, false, EmptyStateLambda.INSTANCE);
}
