/*
 * Holds six composable lambdas, each built once when the class is first initialized and each
 * wrapping the INSTANCE of a content class, so callers share them instead of allocating one per
 * composition.
 */
package app.dispatch;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    /**
     * tracked is false: the wrapped blocks are fixed singletons, so calling scopes are not
     * recorded for invalidation; each integer is a distinct fixed key.
     */
    public static final ComposableLambda firstLambda = ComposableLambdaKt.composableLambdaInstance(-1701805040, false, FirstLambdaContent.INSTANCE);
    public static final ComposableLambda fifthLambda = ComposableLambdaKt.composableLambdaInstance(324430232, false, FifthLambdaContent.INSTANCE);
    public static final ComposableLambda fourthLambda = ComposableLambdaKt.composableLambdaInstance(-1296334242, false, FourthLambdaContent.INSTANCE);
    public static final ComposableLambda secondLambda = ComposableLambdaKt.composableLambdaInstance(409187308, false, SecondLambdaContent.INSTANCE);
    public static final ComposableLambda sixthLambda = ComposableLambdaKt.composableLambdaInstance(-2011997941, false, SixthLambdaContent.INSTANCE);
    public static final ComposableLambda thirdLambda = ComposableLambdaKt.composableLambdaInstance(-538196054, false, ThirdLambdaContent.INSTANCE);
}
