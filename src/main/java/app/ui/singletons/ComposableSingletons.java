/*
 * Creates seventeen ComposableLambda objects once, in the static initializer, and exposes them as
 * static final fields, so callers share the same instances instead of building a new wrapper per
 * use. Each field wraps the shared INSTANCE of a block class through
 * ComposableLambdaKt.composableLambdaInstance. Each call passes a distinct integer key and false
 * for the tracked argument. The class is abstract and declares no instance members, so it cannot
 * be instantiated itself and is used through its fields.
 */
package app.ui.singletons;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    public static final ComposableLambda lambdaA;
    public static final ComposableLambda lambdaB;
    public static final ComposableLambda lambdaC;
    public static final ComposableLambda lambdaD;
    public static final ComposableLambda lambdaE;
    public static final ComposableLambda lambdaF;
    public static final ComposableLambda lambdaG;
    public static final ComposableLambda lambdaH;
    public static final ComposableLambda lambdaI;
    public static final ComposableLambda lambdaJ;
    public static final ComposableLambda lambdaK;
    public static final ComposableLambda lambdaL;
    public static final ComposableLambda lambdaM;
    public static final ComposableLambda lambdaN;
    public static final ComposableLambda lambdaO;
    public static final ComposableLambda lambdaP;
    public static final ComposableLambda lambdaQ;

    static {
        // Initialization runs once, when the class is first used, so every field is assigned
        // before other code can read it. Each block is a shared INSTANCE, so the wrappers carry no
        // per-call state.
        lambdaA = ComposableLambdaKt.composableLambdaInstance(1593611947, false, LambdaA.INSTANCE);
        lambdaB = ComposableLambdaKt.composableLambdaInstance(987129971, false, LambdaB.INSTANCE);
        lambdaC = ComposableLambdaKt.composableLambdaInstance(-362329822, false, LambdaC.INSTANCE);
        lambdaD = ComposableLambdaKt.composableLambdaInstance(1184021709, false, LambdaD.INSTANCE);
        lambdaE = ComposableLambdaKt.composableLambdaInstance(609126451, false, LambdaE.INSTANCE);
        lambdaF = ComposableLambdaKt.composableLambdaInstance(-345992870, false, LambdaF.INSTANCE);
        lambdaG = ComposableLambdaKt.composableLambdaInstance(725169257, false, LambdaG.INSTANCE);
        // lambdaH and lambdaI wrap the two passcode icon blocks, and their keys equal the numbers
        // those blocks pass to traceEventStart, so both places carry the same number.
        lambdaH = ComposableLambdaKt.composableLambdaInstance(1524743786, false, PasscodeIconLambda.INSTANCE);
        lambdaI = ComposableLambdaKt.composableLambdaInstance(663833934, false, PasscodeCloseIconLambda.INSTANCE);
        lambdaJ = ComposableLambdaKt.composableLambdaInstance(137502671, false, LambdaJ.INSTANCE);
        lambdaK = ComposableLambdaKt.composableLambdaInstance(2118427040, false, LambdaK.INSTANCE);
        lambdaL = ComposableLambdaKt.composableLambdaInstance(-1863777389, false, LambdaL.INSTANCE);
        lambdaM = ComposableLambdaKt.composableLambdaInstance(915746269, false, LambdaM.INSTANCE);
        lambdaN = ComposableLambdaKt.composableLambdaInstance(-19861760, false, LambdaN.INSTANCE);
        lambdaO = ComposableLambdaKt.composableLambdaInstance(-2132690523, false, LambdaO.INSTANCE);
        lambdaP = ComposableLambdaKt.composableLambdaInstance(736758002, false, LambdaP.INSTANCE);
        lambdaQ = ComposableLambdaKt.composableLambdaInstance(2099416451, false, LambdaQ.INSTANCE);
    }
}
