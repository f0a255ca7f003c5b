/*
 * Static holder for four composable lambdas, each built once at class initialisation, untracked
 * and under its own fixed key. The class is abstract, so it is never instantiated.
 */
package payments;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

abstract public class SingletonLambdas {

  /**
   * Every field is final, so every reader gets the same wrapper object.
   */
  public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-1776582563, false, SingletonLambda1.INSTANCE);

  public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(-301788288, false, SingletonLambda2.INSTANCE);

  public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(-60648181, false, SingletonLambda3.INSTANCE);

  public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-2104344700, false, SingletonLambda4.INSTANCE);
}
