/*
 * Eight composable lambdas for the payment screen, each built once when the class initialises,
 * untracked and under a fixed key. The class is abstract, so it serves only as a static holder.
 */
package payments;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

abstract public class PaymentSingletons {

  public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(482463429, false, PaymentScreenLambda1.INSTANCE);

  public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(799824681, false, PaymentScreenLambda2.INSTANCE);

  public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-1814602372, false, PaymentScreenLambda3.INSTANCE);

  public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(752518196, false, PaymentScreenLambda4.INSTANCE);

  public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(862845049, false, PaymentScreenLambda5.INSTANCE);

  /**
   * For the three named entries, each key equals the key the wrapped lambda passes to
   * traceEventStart, such as -484243766 for PaymentTextLambda. A key change belongs in both
   * places.
   */
  public static final ComposableLambda paymentTextLambda = ComposableLambdaKt.composableLambdaInstance(-484243766, false, PaymentTextLambda.INSTANCE);

  public static final ComposableLambda paymentIconTextLambda = ComposableLambdaKt.composableLambdaInstance(-1148382375, false, PaymentIconTextLambda.INSTANCE);

  public static final ComposableLambda paymentIconLambda = ComposableLambdaKt.composableLambdaInstance(-2083197371, false, PaymentIconLambda.INSTANCE);
}
